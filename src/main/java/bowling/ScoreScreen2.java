/*
 * Keeps the score for one or two bowlers over ten frames plus a bonus slot (frames[10]), draws the
 * score table, and routes play between throw screens. onEnter with screen id 22 counts the knocked
 * pins in pinsStanding, records the throw through recordThrow, which also picks a reaction
 * animation, then advances ballIndex, currentPlayer and frame; frame 11 means the game is over.
 * While frame is below 11 it registers the next throw or setup screen, the lane and itself with
 * the screen manager. At game over it detaches the bowlers, may save player one's total and moves
 * to the main menu. onPaint shows the table when no animation plays, otherwise the lane and the
 * bowler animation, until onFinish clears animPlayer.
 */
package bowling;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import privetia.animation.AnimationListener;
import privetia.stringtable.StringTable;

public class ScoreScreen2
  extends Screen
  implements AnimationListener
{
  public static ScoreScreen2 current = null;
  public int frame = 0;
  public int currentPlayer = 0;
  public int ballIndex = 0;
  public Bowler[] players;
  private int idleCount;
  public int animPlayer = -1;
  protected GameScreen owner;
  protected BowlerTypes lane = null;
  public boolean[] pinsStanding;
  public long animStart;
  private Font font = null;
  private int lineHeight;
  private int digitWidth;
  private boolean compact;
  private int tableY;
  
  public ScoreScreen2(Bowler player1, Bowler player2, GameScreen owner)
  {
    // Publishes itself as the current instance and clears the older score screen's instance.
    super(21);
    current = this;
    ScoreScreen.instance = null;
    this.players = new Bowler[2];
    this.players[0] = player1;
    this.players[1] = player2;
    this.pinsStanding = new boolean[10];
    this.owner = owner;
    int rows;
    // The table needs a header row and two rows per bowler, plus a verdict row and a hint row: 5
    // rows for one bowler, 7 for two.
    if (player2 == null) {
      rows = 5;
    } else {
      rows = 7;
    }
    this.font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    this.lineHeight = this.font.getHeight();
    this.digitWidth = this.font.charWidth('9');
    String hint = StringTable.getMessage(152);
    int hintWidth = this.font.stringWidth(hint);
    // fall back to the small font when the table or the hint does not fit the 240x320 screen
    if ((rows * this.lineHeight > 320) || (hintWidth > 240))
    {
      this.font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
      this.lineHeight = this.font.getHeight();
      this.digitWidth = this.font.charWidth('9');
    }
    int tableHeight = rows * this.lineHeight;
    int freeSpace = 320 - rows * this.lineHeight;
    tBowlingMidlet.loadLogos();
    int logoSize = tBowlingMidlet.logoHeight(0);
    // compact means the logo plus a 5-pixel gap fits in the space the table leaves; only then are
    // logos drawn and the table placed below them.
    if (logoSize + 5 > freeSpace) {
      this.compact = false;
    } else {
      this.compact = true;
    }
    if (this.compact) {
      freeSpace -= logoSize + 5;
    }
    // Example: lineHeight 20 and 5 rows give a 100-pixel table with 220 pixels free. A 60-pixel
    // logo leaves 155, so tableY = 320 - 100 - 77 - 1 = 142.
    if (this.compact)
    {
      // With under 3 pixels left, the table sits at the bottom with a 1-pixel margin.
      if (freeSpace < 3) {
        this.tableY = (320 - tableHeight - 1);
      } else {
        this.tableY = (320 - tableHeight - freeSpace / 2 - 1);
      }
    }
    else {
      // Without logos the table is centred vertically.
      this.tableY = (freeSpace / 2);
    }
  }
  
  /**
   * Counts idleCount down toward zero while no animation or overlay is showing; it always returns
   * false.
   */
  public boolean isFinished()
  {
    if (!this.showingOverlay) {
      if (this.animPlayer < 0) {
        this.idleCount -= 1;
      }
    }
    if (this.idleCount < 0) {
      this.idleCount = 0;
    }
    return false;
  }
  
  public boolean onEnter(int screenId)
  {
    this.screenId = screenId;
    int animation = -1;
    // Screen id 22 means a ball was just thrown; the bowler who threw becomes the one to animate.
    if (screenId == 22) {
      this.animPlayer = this.currentPlayer;
    }
    if (this.lane == null) {
      this.lane = new BowlerTypes(this.players[0], this.players[1]);
    }
    // A second bowler of type 0 is dropped, so the rest of the game runs as single-player.
    if ((this.players[1] != null) && 
      (this.players[1].type == 0)) {
      this.players[1] = null;
    }
    if (screenId == 22)
    {
      int pinsDown = 0;
      // Counts entries of pinsStanding that are false. Every entry is set true before a frame's
      // first ball, so the count covers the whole frame.
      for (int pin = 0; pin < 10; pin++) {
        if (!this.pinsStanding[pin]) {
          pinsDown++;
        }
      }
      animation = recordThrow(pinsDown);
      // Frame 10 is the bonus slot after the tenth frame. After a spare in frame 9 one bonus ball
      // ends it; after a strike it ends once the second bonus ball is recorded (secondBall no
      // longer -3).
      if (this.frame == 10)
      {
        boolean finished = this.players[this.currentPlayer].frames[9].secondBall == -1;
        if (this.players[this.currentPlayer].frames[9].firstBall == -2) {
          finished = this.players[this.currentPlayer].frames[10].secondBall != -3;
        }
        if (finished)
        {
          // Player 0 finishing the bonus slot in a two-player game hands frame 9 to player 1;
          // otherwise the game ends.
          if ((this.currentPlayer != 0) || (this.players[1] == null))
          {
            this.frame = 11;
          }
          else
          {
            this.currentPlayer = 1;
            this.frame = 9;
            this.ballIndex = 0;
          }
        }
        else
        {
          this.ballIndex = 1;
          // A full rack on the first bonus ball is re-racked for the second.
          if (pinsDown == 10) {
            for (int pin = 0; pin < 10; pin++) {
              this.pinsStanding[pin] = true;
            }
          }
        }
      }
      else if ((this.frame == 9) && (pinsDown == 10))
      {
        this.frame += 1;
        this.ballIndex = 0;
      }
      else if ((this.ballIndex < 1) && (pinsDown != 10))
      {
        // A first ball that leaves pins standing is followed by a second ball.
        this.ballIndex = 1;
      }
      else
      {
        // Frame done: player 1 takes the same frame if present; otherwise player 0 moves to the
        // next frame. Passing frame 9 this way means frame 9 was open, so the game ends.
        this.ballIndex = 0;
        if ((this.currentPlayer != 1) && (this.players[1] != null))
        {
          this.currentPlayer = 1;
        }
        else
        {
          this.currentPlayer = 0;
          this.frame += 1;
          if (this.frame > 9)
          {
            this.frame = 11;
          }
        }
      }
    }
    if (this.frame < 11)
    {
      // Ball 0 starts a new frame with every entry of pinsStanding set true.
      if (this.ballIndex == 0) {
        for (int pin = 0; pin < 10; pin++) {
          this.pinsStanding[pin] = true;
        }
      }
      this.players[this.currentPlayer].reset();
      // The last argument tells the lane whether the current bowler has type 2, which also selects
      // ThrowScreen instead of ShotSetup.
      this.lane.update(this.players[this.currentPlayer], this.pinsStanding, this.players[this.currentPlayer].type == 2);
      if (this.players[this.currentPlayer].type == 2) {
        tBowlingMidlet.screenManager.setScreen(24, new ThrowScreen(this.players[this.currentPlayer], this.lane));
      } else {
        tBowlingMidlet.screenManager.setScreen(3, new ShotSetup(this.players[this.currentPlayer], this.ballIndex == 0, this.pinsStanding, this.lane));
      }
      tBowlingMidlet.screenManager.setScreen(25, this.lane);
      tBowlingMidlet.screenManager.setScreen(22, this);
    }
    else
    {
      detachPlayers();
      // frames[9].score is player 0's cumulative final total. It is saved only with no second
      // bowler or one of type 1.
      int score = this.players[0].frames[9].score;
      if ((this.players[1] == null) || (this.players[1].type == 1)) {
        SaveManager.recordScore(SetupScreen.levelIndex, score);
      }
      tBowlingMidlet.screenManager.setScreen(4, new MainMenu(4));
    }
    if ((screenId == 22) || (screenId == 23))
    {
      // When the throw produced no reaction animation, the bowler is hidden and the table is shown
      // at once.
      if ((animation < 0) && (this.animPlayer >= 0))
      {
        this.players[this.animPlayer].root.setRenderingEnable(false);
        this.animPlayer = -1;
      }
      if ((screenId == 22) && (this.animPlayer >= 0))
      {
        this.animStart = System.currentTimeMillis();
        this.players[this.animPlayer].reset();
        this.players[this.animPlayer].playAnimation(animation, this);
        this.players[this.animPlayer].updateAnimation(0);
        this.lane.start(7);
      }
      tBowlingMidlet.loadLogos();
      // Returning to the score screen (ids 22 and 23) returns true and restarts idleCount at 44;
      // any other id returns false with idleCount 0.
      this.idleCount = 44;
      return true;
    }
    this.idleCount = 0;
    return false;
  }
  
  /**
   * Removes both bowlers from the shared lane scene, if it exists.
   */
  public void detachPlayers()
  {
    if (BowlerTypes.scene != null) {
      for (int i = 0; i < 2; i++) {
        if (this.players[i] != null) {
          this.players[i].detach(BowlerTypes.scene);
        }
      }
    }
  }
  
  public void activate()
  {
    // After game over, clears the static reference so no later code reuses this finished game.
    if (this.frame >= 11) {
      current = null;
    }
  }
  
  public void resume(long time, boolean flag)
  {
    super.resume(time, flag);
    if ((this.animPlayer >= 0) && (!this.showingOverlay)) {
      // Shifts animStart by the pause length (time minus lastTime) so elapsed animation time
      // leaves out the pause.
      this.animStart += (time - lastTime);
    }
  }
  
  // firstBall -2 marks a strike, secondBall -1 a spare (-2 a strike in the bonus frame), -3 a ball not yet thrown
  private int recordThrow(int pinsDown)
  {
    // Frame scores are cumulative. Example: strike in frame 0 scores 10; in frame 1, 3 pins make
    // frames[0] 13 and frames[1] 16; the second ball brings pinsDown to 7, so ballPins is 4,
    // frames[0] becomes 17 and frames[1] 16 + 4 + 4 = 24.
    int animation = -1;
    int ballPins;
    if (this.ballIndex == 0)
    {
      // -3 marks the second ball as not yet thrown.
      this.players[this.currentPlayer].frames[this.frame].secondBall = -3;
      if (pinsDown == 10)
      {
        this.players[this.currentPlayer].frames[this.frame].firstBall = -2;
        // Strike shows animation 4; first balls under 3 pins show 7.
        animation = 4;
      }
      else
      {
        if (pinsDown < 3) {
          animation = 7;
        }
        this.players[this.currentPlayer].frames[this.frame].firstBall = pinsDown;
      }
      // Animation 6 replaces the others when 7 or more fall while pin 3 or 6 and pin 9 or 5 still
      // stand. It cannot apply on a strike, where every entry is false.
      if ((pinsDown >= 7) && ((this.pinsStanding[3]) || (this.pinsStanding[6])) && ((this.pinsStanding[9]) || (this.pinsStanding[5]))) {
        animation = 6;
      }
      if (this.frame > 0)
      {
        if (this.players[this.currentPlayer].frames[(this.frame - 1)].secondBall == -1) {
          this.players[this.currentPlayer].frames[(this.frame - 1)].score += pinsDown;
        } else if (this.players[this.currentPlayer].frames[(this.frame - 1)].firstBall == -2)
        {
          this.players[this.currentPlayer].frames[(this.frame - 1)].score += pinsDown;
          // After two strikes in a row, frames[frame-2] gets its second bonus, and frames[frame-1]
          // gets pinsDown twice: once as its own bonus and once because its running total includes
          // frame-2's bonus.
          if ((this.frame > 1) && (this.players[this.currentPlayer].frames[(this.frame - 2)].firstBall == -2))
          {
            this.players[this.currentPlayer].frames[(this.frame - 2)].score += pinsDown;
            this.players[this.currentPlayer].frames[(this.frame - 1)].score += pinsDown;
          }
        }
        this.players[this.currentPlayer].frames[this.frame].score = (this.players[this.currentPlayer].frames[(this.frame - 1)].score + pinsDown);
      }
      else
      {
        this.players[this.currentPlayer].frames[this.frame].score = pinsDown;
      }
    }
    else
    {
      ballPins = pinsDown;
      // pinsDown covers the whole frame, so the first ball's count is removed to leave this ball's
      // pins; a strike (-2) or a 0 subtracts nothing.
      if (this.players[this.currentPlayer].frames[this.frame].firstBall > 0) {
        ballPins -= this.players[this.currentPlayer].frames[this.frame].firstBall;
      }
      if (pinsDown == 10)
      {
        // A spare that takes 4 or more pins with this ball shows animation 4, otherwise 5.
        if (ballPins >= 4) {
          animation = 4;
        } else {
          animation = 5;
        }
        this.players[this.currentPlayer].frames[this.frame].secondBall = -1;
        // In the bonus slot after a strike the pins were re-racked, so a full rack is a second
        // strike, stored as -2.
        if ((this.frame > 9) && (this.players[this.currentPlayer].frames[this.frame].firstBall == -2))
        {
          ballPins = 10;
          this.players[this.currentPlayer].frames[this.frame].secondBall = -2;
        }
      }
      else
      {
        if (pinsDown < 3) {
          animation = 7;
        } else if (ballPins == 0) {
          animation = 6;
        }
        this.players[this.currentPlayer].frames[this.frame].secondBall = ballPins;
      }
      // Only a strike in the previous frame earns a bonus from the second ball; a spare's bonus
      // comes from the first ball alone.
      if ((this.frame > 0) && (this.players[this.currentPlayer].frames[(this.frame - 1)].firstBall == -2))
      {
        this.players[this.currentPlayer].frames[(this.frame - 1)].score += ballPins;
        this.players[this.currentPlayer].frames[this.frame].score += ballPins;
      }
      this.players[this.currentPlayer].frames[this.frame].score += ballPins;
    }
    return animation;
  }
  
  public void onPaint(Graphics g)
  {
    if (this.animPlayer < 0)
    {
      // Each column is four digits wide. With a 6-pixel digit, 24-pixel columns give 240/24 = 10
      // columns; narrower screens scroll.
      int columnWidth = this.digitWidth * 4;
      int width = 240;
      int height = 320;
      g.setColor(0);
      g.fillRect(0, 0, width, height);
      if (this.compact) {
        tBowlingMidlet.drawLogos(g, 2);
      }
      int[] rowY = new int[2];
      rowY[0] = this.tableY;
      rowY[1] = (rowY[0] + 2 * this.lineHeight);
      int columns = width / columnWidth;
      int firstFrame = 0;
      int lastFrame = this.frame;
      // With 9 or more columns that fit, 10 are used so the whole game shows.
      if (columns >= 9) {
        columns = 10;
      }
      if (lastFrame > 9)
      {
        lastFrame = 9;
        if (this.frame >= 11)
        {
          String title = StringTable.getMessage(154);
          g.setColor(0xffffff);
          g.drawString(title, (width - this.font.stringWidth(title)) / 2, rowY[0] - this.lineHeight - this.lineHeight / 2, Graphics.TOP | Graphics.LEFT);
        }
      }
      if (lastFrame >= columns)
      {
        // The shown range ends at lastFrame. While player 0 is up and the current frame has no
        // positive score yet, the range shifts back one frame.
        firstFrame = lastFrame - columns + 1;
        if ((this.currentPlayer == 0) && (this.players[this.currentPlayer].frames[lastFrame].score <= 0))
        {
          lastFrame--;
          firstFrame--;
        }
        if (firstFrame < 0) {
          firstFrame = 0;
        }
      }
      int tableWidth = columnWidth * columns;
      int x = (width - tableWidth) / 2;
      g.setColor(0xffffff);
      g.drawRect(x, rowY[0], tableWidth, this.font.getHeight());
      for (int column = 1; column <= columns; column++)
      {
        // Each rectangle starts at x and widens by one column, so their right edges form the
        // column dividers.
        g.drawRect(x, rowY[0], columnWidth * column, 3 * this.lineHeight);
        if (this.players[1] != null) {
          g.drawRect(x, rowY[0], columnWidth * column, 5 * this.lineHeight);
        }
      }
      g.setFont(this.font);
      for (int frameIndex = firstFrame; frameIndex <= lastFrame; frameIndex++)
      {
        g.drawString("  " + new Long(frameIndex + 1).toString(), x + 2, rowY[0], Graphics.TOP | Graphics.LEFT);
        for (int p = 0; p < 2; p++) {
          // Frames with a negative score are skipped.
          if ((this.players[p] != null) && (this.players[p].frames[frameIndex].score >= 0))
          {
            String total = " ";
            String marks;
            // Frame 9 after a strike shows up to three marks using the bonus slot; its total
            // appears only once both bonus balls are known.
            if ((frameIndex == 9) && (this.players[p].frames[frameIndex].firstBall == -2))
            {
              marks = "X";
              if (this.players[p].frames[10].firstBall == -2)
              {
                marks = marks + "X";
                if (this.players[p].frames[10].secondBall == -2)
                {
                  marks = marks + "X";
                  total = new Long(this.players[p].frames[frameIndex].score).toString();
                }
                else if (this.players[p].frames[10].secondBall != -3)
                {
                  marks = marks + new Long(this.players[p].frames[10].secondBall).toString();
                  total = new Long(this.players[p].frames[frameIndex].score).toString();
                }
              }
              else if (this.players[p].frames[10].firstBall != -3)
              {
                marks = marks + new Long(this.players[p].frames[10].firstBall).toString();
                if (this.players[p].frames[10].secondBall == -1)
                {
                  marks = marks + "/";
                  total = new Long(this.players[p].frames[frameIndex].score).toString();
                }
                else if (this.players[p].frames[10].secondBall != -3)
                {
                  marks = marks + new Long(this.players[p].frames[10].secondBall).toString();
                  total = new Long(this.players[p].frames[frameIndex].score).toString();
                }
              }
            }
            else if ((frameIndex == 9) && (this.players[p].frames[frameIndex].secondBall == -1))
            {
              marks = new Long(this.players[p].frames[frameIndex].firstBall).toString() + "/";
              if (this.players[p].frames[10].firstBall == -2)
              {
                marks = marks + "X";
                total = new Long(this.players[p].frames[frameIndex].score).toString();
              }
              else if (this.players[p].frames[10].firstBall != -3)
              {
                marks = marks + new Long(this.players[p].frames[10].firstBall).toString();
                total = new Long(this.players[p].frames[frameIndex].score).toString();
              }
            }
            else if (this.players[p].frames[frameIndex].firstBall == -2)
            {
              marks = "  X";
              // A strike's total shows once the next two balls are known: the next frame's second
              // ball, or, if that frame was a strike, the first ball of the frame after.
              if ((this.players[p].frames[(frameIndex + 1)].secondBall != -3) || (this.players[p].frames[(frameIndex + 2)].firstBall != -3)) {
                total = new Long(this.players[p].frames[frameIndex].score).toString();
              }
            }
            else if (this.players[p].frames[frameIndex].secondBall == -1)
            {
              marks = new Long(this.players[p].frames[frameIndex].firstBall).toString() + " /";
              // A spare's total shows once the next frame's first ball is recorded.
              if (this.players[p].frames[(frameIndex + 1)].firstBall != -3) {
                total = new Long(this.players[p].frames[frameIndex].score).toString();
              }
            }
            else if (this.players[p].frames[frameIndex].secondBall == -3)
            {
              marks = new Long(this.players[p].frames[frameIndex].firstBall).toString();
            }
            else
            {
              marks = new Long(this.players[p].frames[frameIndex].firstBall).toString() + " " + this.players[p].frames[frameIndex].secondBall;
              total = new Long(this.players[p].frames[frameIndex].score).toString();
            }
            g.drawString(total, x + 2, rowY[p] + 2 * this.lineHeight, Graphics.TOP | Graphics.LEFT);
            g.drawString(marks, x + 2, rowY[p] + this.lineHeight, Graphics.TOP | Graphics.LEFT);
          }
        }
        x += columnWidth;
      }
      // After game over, a single-player game picks a message by player 0's total (over 200, under
      // 100 or between). Against a type 1 opponent, the choice depends on who leads and on the 150
      // and 200 thresholds; any other opponent type shows none.
      if (this.frame >= 11)
      {
        String verdict = null;
        if ((this.players[1] == null) || (this.players[1].type == 0))
        {
          if (this.players[0].frames[9].score > 200) {
            verdict = StringTable.getMessage(155);
          } else if (this.players[0].frames[9].score < 100) {
            verdict = StringTable.getMessage(156);
          } else {
            verdict = StringTable.getMessage(157);
          }
        }
        else if (this.players[1].type == 1) {
          if (this.players[0].frames[9].score >= this.players[1].frames[9].score)
          {
            if (this.players[0].frames[9].score > 150) {
              verdict = StringTable.getMessage(155);
            } else {
              verdict = StringTable.getMessage(156);
            }
          }
          else if (this.players[0].frames[9].score > 200) {
            verdict = StringTable.getMessage(156);
          } else {
            verdict = StringTable.getMessage(157);
          }
        }
        if (verdict != null)
        {
          int verdictX = (width - this.font.stringWidth(verdict)) / 2;
          int verdictY = rowY[0] + 3 * this.lineHeight + 1;
          if (this.players[1] != null) {
            verdictY += 2 * this.lineHeight;
          }
          g.drawString(verdict, verdictX, verdictY, Graphics.TOP | Graphics.LEFT);
        }
      }
      String hint = StringTable.getMessage(152);
      int hintX = (width - this.font.stringWidth(hint)) / 2;
      // The hint goes one row below the verdict row, within the row count set in the constructor.
      int hintY = rowY[0] + 4 * this.lineHeight + 1;
      if (this.players[1] != null) {
        hintY += 2 * this.lineHeight;
      }
      g.drawString(hint, hintX, hintY, Graphics.TOP | Graphics.LEFT);
    }
    else if (this.showingOverlay)
    {
      // During an overlay only the lane scene is rendered, and the bowler animation is not
      // advanced.
      if ((BowlerTypes.scene != null) && (this.lane.renderer != null))
      {
        this.lane.renderer.bindTarget(g);
        this.lane.renderer.render(BowlerTypes.scene);
        this.lane.renderer.releaseTarget();
      }
    }
    else
    {
      long now = System.currentTimeMillis();
      int elapsed = (int)(now - this.animStart);
      // The bowler animation advances by the time since animStart, which resume corrects for
      // pauses.
      this.lane.draw(g, now);
      this.players[this.animPlayer].updateAnimation(elapsed);
    }
  }
  
  public void onFinish(int id)
  {
    // Called when the reaction animation ends: hides the bowler and clears animPlayer, so onPaint
    // draws the table again.
    this.players[this.animPlayer].root.setRenderingEnable(false);
    this.animPlayer = -1;
  }
  
  public void onTick(int time) {}
  
  public boolean onKeyPressed(int key)
  {
    // Returns false for key 0 or while an animation plays, and true otherwise.
    if ((key == 0) || (this.animPlayer >= 0)) {
      return false;
    }
    return true;
  }
}
