/*
 * onEnter rebuilds the labels from the saved slots and the volume before IntroScreen's own onEnter
 * runs. On FIRE the chosen item either queues a new screen on the engine and then calls
 * setState(2), or changes the list in place and returns early. savedIds switches the one MenuList
 * between the main items and the saved games. Keys never end this screen, since onKeyPressed
 * always returns false.
 */
package bowling;

import javax.microedition.lcdui.game.GameCanvas;
import privetia.animation.AnimationPlayer;
import privetia.stringtable.StringTable;

/**
 * The main menu: Play, Tournament, Continue (while a game is saved), Options, Sound, Reset stats
 * and Exit. Continue lists the saved games, then Back.
 */
public class MainMenu extends IntroScreen {
	/**
	 * Message ids kept in step with menuItems; the selected index picks the id the switch acts on.
	 */
	private int[] itemIds;
	/** The saved games listed, or null while the main items show. */
	private int[] savedIds = null;

	public MainMenu(int id) {
		super(id);
		animator = new AnimationPlayer(this);
		loadScene();
		menu = new MenuList(null, 2, Resources.menuFont, false);
	}

	public boolean onEnter(int screenId) {
		// Each entry starts on the main items, even if the saved list was open when the screen was
		// left.
		savedIds = null;
		buildItems();
		return super.onEnter(screenId);
	}

	// Item ids are message ids; 3 stands for the sound item, whose label follows the volume.
	private void buildItems() {
		if (SaveManager.instance.getSlotIds() != null) {
			itemIds = new int[] { 0, 44, 1, 2, 3, 6, 11 };
		} else {
			itemIds = new int[] { 0, 44, 2, 3, 6, 11 };
		}
		menuItems = new String[itemIds.length];
		for (int i = 0; i < itemIds.length; i++) {
			int message = itemIds[i];
			// With the volume at 0 the sound item shows message 4 instead.
			if (message == 3 && SoundManager.volume <= 0) {
				message = 4;
			}
			menuItems[i] = StringTable.getMessage(message);
		}
	}

	public boolean onKeyPressed(int key) {
		if ((key & GameCanvas.UP_PRESSED) != 0) {
			menu.moveUp();
		} else if ((key & GameCanvas.DOWN_PRESSED) != 0) {
			menu.moveDown();
		} else if ((key & GameCanvas.FIRE_PRESSED) != 0) {
			int index = menu.getSelectedIndex();
			if (savedIds != null) {
				// The back item sits at index savedIds.length, so picking it, or a load that
				// fails, restores the main items.
				if (index >= savedIds.length || !SaveManager.instance.loadSavedGame(index, this)) {
					savedIds = null;
					menu.setItems(menuItems, true);
					return false;
				}
			} else {
				switch (itemIds[index]) {
				case 0: {
					Bowler player1 = new Bowler();
					Bowler player2 = new Bowler();
					// Play gets a ScoreScreen2 with no GameScreen; Tournament below hands over the
					// one its GameScreen built.
					tBowlingMidlet.screenManager.show(14, new SetupScreen(player1, player2, 0, 21, new ScoreScreen2(player1, player2, null)));
					break;
				}
				case 44: {
					Bowler player1 = new Bowler();
					Bowler player2 = new Bowler();
					// Its constructor sets GameScreen.current, which the next line reads for the
					// model.
					new GameScreen(player1, player2, 1);
					tBowlingMidlet.screenManager.show(14, new SetupScreen(player1, player2, 1, 21, GameScreen.current.model));
					break;
				}
				case 1: {
					// Item 1 is listed only when getSlotIds was non-null at the last buildItems.
					savedIds = SaveManager.instance.getSlotIds();
					String[] games = new String[savedIds.length + 1];
					for (int i = 0; i < savedIds.length; i++) {
						games[i] = StringTable.getMessage(savedIds[i]);
					}
					games[savedIds.length] = StringTable.getMessage(165);
					menu.setItems(games, true);
					return false;
				}
				case 2:
					tBowlingMidlet.screenManager.show(6, new OptionsMenu(this, world, animator));
					break;
				case 3:
					// Toggles between 0 and 80, saves it, and relabels the items without moving
					// the selection.
					SoundManager.volume = SoundManager.volume > 0 ? 0 : 80;
					SaveManager.instance.save();
					buildItems();
					menu.setItems(menuItems, false);
					return false;
				case 6:
					tBowlingMidlet.screenManager.show(10, new ConfirmScreen(this));
					break;
				case 11:
					tBowlingMidlet.resetToMenu();
					return false;
				}
			}
			// Reached once a screen has been queued or a saved game has loaded.
			setState(2);
		}
		return false;
	}
}
