/*
 * Persists settings, best scores and game counts, and up to four saved games, in MIDP record
 * stores. The GameSettings store holds the slotUsed flags, the setup choices, the volume and the
 * three Stats blocks. Each saved game has its own store: slots 1 to 3 hold single games and slot 4
 * holds a tournament. Every operation follows the same sequence. openStore commits and closes
 * whatever was open, then opens the named store and wraps it in a RecordStoreBuffer. The method
 * writes or reads fixed fields through the buffer's stream, and closeStore commits the buffer and
 * closes the store. The reader of each layout must consume fields in exactly the order the writer
 * produced them.
 */
package bowling;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;

public class SaveManager {

    /**
     * Set by the constructor. The static helpers do nothing while it is null.
     */
    public static SaveManager instance = null;
    
    /**
     * Indexed like recordNames. Only saveGame sets entries, and only entries 1 to 4. Entry 0 is
     * saved and loaded with the others but skipped when games are listed.
     */
    private boolean[] slotUsed;

    /**
     * recordScore and resetStats index these three in this order: 0 solo, 1 CPU, 2 tournament.
     */
    public Stats soloStats;
    public Stats cpuStats;
    public Stats tournamentStats;
    
    /**
     * Index 0 names the settings store. Indexes 1 to 4 are the store names for the game slots
     * chosen in saveGame.
     */
    private static String[] recordNames = { 
        "GameSettings",
        "SingleSolo",
        "SingleCPU",
        "SingleP2",
        "Tournament" 
    };
    
    /**
     * Parallel to recordNames. getSlotIds returns the entries for the slots in use.
     */
    private static int[] recordIds = { 
        5, 
        43, 
        25, 
        27,
        44 
    };
    
    /**
     * At most one store and its buffer are open at a time. openStore and closeStore commit the
     * buffer and close the store before clearing these fields.
     */
    private RecordStore store;
    private RecordStoreBuffer session;
    private Displayable displayable;

    /**
     * Keeps the highest score only, in memory: a best of 150 becomes 170 after a score of 170 and
     * stays at 170 after a later 120. A slot outside 0 to 2 throws ArrayIndexOutOfBoundsException.
     */
    public static void recordScore(int slot, int score) {
        if (instance == null)
            return;

        Stats[] stats = {instance.soloStats, instance.cpuStats, instance.tournamentStats};
        if (stats[slot].best < score)
            stats[slot].best = score;
    }

    /**
     * Zeroes the stats in memory only. They reach the record store when save next runs.
     */
    public static void resetStats() {
        if (instance == null)
            return;

        Stats[] stats = {instance.soloStats, instance.cpuStats, instance.tournamentStats};
        for (int i = 0; i < 3; i++) {
            stats[i].best = 0;
            stats[i].games = 0;
            stats[i].wins = 0;
            stats[i].losses = 0;
        }
    }

    
    /**
     * instance is set before anything else. If load fails, save writes the current values back.
     * After a read failure those are the defaults; after a failure before reading they are the
     * zeroed fields and the unchanged SetupScreen values.
     */
    public SaveManager() {
        instance = this;
        
        slotUsed = new boolean[5];
        soloStats = new Stats();
        cpuStats = new Stats();
        tournamentStats = new Stats();
        
        if (!load()) {
            save();
        }
    }
    
    public boolean save() {
        if (!openStore(recordNames[0]))
            return false;
        
        // Passing false opens the buffer for writing, matching the getOutput call. load passes
        // true and calls getInput.
        if (!session.open(false))
            return false;

        DataOutputStream output = session.getOutput();
        // The buffer is committed but the store is left open. The next openStore or closeStore
        // closes it.
        if (output == null) {
            session.save();
            return false;
        }

        try {
            // Settings layout, read back by load in this order: 5 slot flags, level, track, three
            // player ints, volume, then best, games, wins and losses for solo, CPU and tournament.
            for (int i = 0; i < slotUsed.length; i++)
                output.writeBoolean(slotUsed[i]);

            Bowler player1 = null;
            Bowler player2 = null;
            if (SetupScreen.current != null) {
                player1 = SetupScreen.current.players[0];
                player2 = SetupScreen.current.players[1];
            }

            output.writeInt(SetupScreen.levelIndex);
            output.writeInt(SetupScreen.trackIndex);
            
            // With a setup screen the three ints are player 1's index, 1, and player 2's index (or
            // 0 without player 2). Without a setup screen they are 0, 1, 0.
            if (SetupScreen.current != null) {
                output.writeInt(player1.getIndex());
                if (player2 == null) {
                    output.writeInt(1);
                    output.writeInt(0);
                }
                else if (player2.type == 1) {
                    output.writeInt(1);
                    output.writeInt(player2.getIndex());
                }
                else {
                    output.writeInt(1);
                    output.writeInt(player2.getIndex());
                }
            }
            else {
                // default
                output.writeInt(0);
                output.writeInt(1);
                output.writeInt(0);
            }
            output.writeInt(SoundManager.volume);

            output.writeInt(soloStats.best);
            output.writeInt(soloStats.games);
            output.writeInt(soloStats.wins);
            output.writeInt(soloStats.losses);
            output.writeInt(cpuStats.best);
            output.writeInt(cpuStats.games);
            output.writeInt(cpuStats.wins);
            output.writeInt(cpuStats.losses);
            output.writeInt(tournamentStats.best);
            output.writeInt(tournamentStats.games);
            output.writeInt(tournamentStats.wins);
            output.writeInt(tournamentStats.losses);
            
            // The stream is closed first, and closeStore then commits the buffer. A failed commit
            // makes save return false.
            output.close();
        }
        catch (Exception e) {
            e.printStackTrace();
            closeStore();
            return false;
        }
        
        if (!closeStore())
            return false;
        
        return true;
    }
    
    public boolean load() {
        if (!openStore(recordNames[0]))
            return false;
        if (!session.open(true)) {
            closeStore();
            return false;
        }

        DataInputStream input = session.getInput();
        if (input == null) {
            closeStore();
            return false;
        }

        try {
            for (int i = 0; i < slotUsed.length; i++)
                slotUsed[i] = input.readBoolean();

            SetupScreen.levelIndex = input.readInt();

            int trackIndex = input.readInt();
            // A track out of range returns false before the remaining fields are read, so the
            // stats keep their current values and the defaults below are not applied.
            if (trackIndex < 0 || trackIndex >= BowlerTypes.tracks.length)
                return false;
            SetupScreen.trackIndex = trackIndex;
            
            // The saved player 1 index is clamped to 1..4. A stored 0, written when there is no
            // setup screen, becomes 1, and a stored 7 would become 4.
            SetupScreen.playerSlot = input.readInt();
            if (SetupScreen.playerSlot <= 0)
                SetupScreen.playerSlot = 1;
            else if (SetupScreen.playerSlot > 4)
                SetupScreen.playerSlot = 4;
            
            // saved mode
            SetupScreen.savedMode = 1;
            input.readInt();
            
            // type
            SetupScreen.sceneType = input.readInt();
            // sound 
            SoundManager.volume = input.readInt();

            soloStats.best = input.readInt();
            soloStats.games = input.readInt();
            soloStats.wins = input.readInt();
            soloStats.losses = input.readInt();
            cpuStats.best = input.readInt();
            cpuStats.games = input.readInt();
            cpuStats.wins = input.readInt();
            cpuStats.losses = input.readInt();
            tournamentStats.best = input.readInt();
            tournamentStats.games = input.readInt();
            tournamentStats.wins = input.readInt();
            tournamentStats.losses = input.readInt();

            input.close();
        }
        catch (Exception e) {
            
            SetupScreen.levelIndex = 0;
            SetupScreen.trackIndex = 0;
            SetupScreen.playerSlot = 1;
            SetupScreen.savedMode = 1;
            SetupScreen.sceneType = 0;
            SoundManager.volume = 80;
            System.out.println("Loading Default Setting. Sound volume = " + SoundManager.volume); 

            soloStats.best = 0;
            soloStats.games = 0;
            soloStats.wins = 0;
            soloStats.losses = 0;
            cpuStats.best = 0;
            cpuStats.games = 0;
            cpuStats.wins = 0;
            cpuStats.losses = 0;
            tournamentStats.best = 0;
            tournamentStats.games = 0;
            tournamentStats.wins = 0;
            tournamentStats.losses = 0;
            
            return false;
        }
        
        if (!closeStore())
            return false;
        
        return true;
    }

    public boolean saveGame(Displayable displayable) {
        this.displayable = displayable;

        // The slot follows the game type. A game with an owner is a tournament (slot 4). Otherwise
        // a game with no second player uses slot 1, a second player of type 2 uses slot 3, and any
        // other second player uses slot 2.
        if (ScoreScreen2.current == null)
            return false;

        // determine game slot
        int slot = -1;
        if (ScoreScreen2.current.owner != null)
            slot = 4;
        else {
            if (ScoreScreen2.current.players[1] == null)
                slot = 1;
            else if (ScoreScreen2.current.players[1].type == 2)
                slot = 3;
            else
                slot = 2;
        }

        // check if slot is used
        if (slot >= 0 && slot < slotUsed.length && slotUsed[slot]) {
            // An existing save is deleted so its store is written fresh. If the delete fails,
            // nothing is saved.
            if (!deleteSlot(slot))
                return false;
        }

        // save game
        boolean ok = false;
        switch (slot) {
        case 1:
        case 2:
        case 3:
            ok = saveSlot(slot);
            break;
        case 4:
            ok = saveTournament();
            break;
        }
        
        // The settings record is rewritten so the new slot flag survives a restart.
        if (ok) {
            slotUsed[slot] = true;
            save();
        }
        
        return ok;
    }

    public boolean loadSavedGame(int index, Screen screen) {
        if (slotUsed == null)
            return false;

        // index counts only the used slots 1 to 4, in ascending order. With slots 2 and 4 used,
        // index 0 loads slot 2 and index 1 loads slot 4. An index past the used count leaves slot
        // at -1, and the method returns false.
        int slot = -1;
        int count = 0;
        for (int i = 1; i < slotUsed.length; i++) {
            if (slotUsed[i]) {
                if (count == index)
                    slot = i;
                count++;
            }
        }

        if (slot < 0 || slot >= slotUsed.length)
            return false;

        boolean ok = false;
        switch (slot) {
        case 1:
        case 2:
        case 3:
            ok = loadSlot(slot);
            break;
        case 4:
            ok = loadTournament();
            break;
        }
        return ok;
    }

    public boolean deleteSlot(int slot) {
        if (slotUsed == null || slot < 0 || slot >= slotUsed.length)
            return false;
        if (!slotUsed[slot])
            return false;
        try {
            // Removes the whole record store for the slot. The flag is cleared in memory only and
            // reaches the settings record the next time save runs.
            RecordStore.deleteRecordStore(recordNames[slot]);
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        slotUsed[slot] = false;
        return true;
    }

    /**
     * Returns the recordIds of the used slots 1 to 4 in ascending slot order, matching the order
     * loadSavedGame counts in. Returns null when no slot is used.
     */
    protected int[] getSlotIds() {
        if (slotUsed == null)
            return null;
        int count = 0;
        for (int i = 1; i < slotUsed.length; i++) {
            if (slotUsed[i])
                count++;
        }
        if (count == 0)
            return null;
        int[] ids = new int[count];
        int pos = 0;
        for (int i = 1; i < slotUsed.length; i++) {
            if (slotUsed[i]) {
                ids[pos] = recordIds[i];
                pos++;
            }
        }
        return ids;
    }

    /**
     * Game layout, read back in the same order by loadSlot: player 1 index, track, and player 2
     * kind (0 none, 1 for type 1, 2 otherwise). Then player 2 index, level, frame, current player,
     * ball index and 10 pin flags. Last comes firstBall/secondBall/score for each of the 11
     * frames of player 1 and, when present, player 2.
     */
    private boolean saveSlot(int slot) {
        if (!openStore(recordNames[slot])) {
            return false;
        }
        
        if (!session.open(false)) {
            return false;
        }

        DataOutputStream output = session.getOutput();
        if (output == null) {
            session.save();
            return false;
        }

        try {
            Bowler player1 = ScoreScreen2.current.players[0];
            Bowler player2 = ScoreScreen2.current.players[1];

            output.writeInt(player1.getIndex());
            output.writeInt(SetupScreen.trackIndex);
            
            // Without a second player the kind and index are both 0. loadSlot then creates no
            // second Bowler and expects no second block of frames.
            if (player2 == null) {
                output.writeInt(0);
                output.writeInt(0);
            }
            else if (player2.type == 1) {
                output.writeInt(1);
                output.writeInt(player2.getIndex());
            }
            else {
                output.writeInt(2);
                output.writeInt(player2.getIndex());
            }
            
            output.writeInt(SetupScreen.levelIndex);
            
            // These three values and the pin flags let loadSlot resume in the middle of a frame.
            output.writeInt(ScoreScreen2.current.frame);
            output.writeInt(ScoreScreen2.current.currentPlayer);
            output.writeInt(ScoreScreen2.current.ballIndex);

            for (int i = 0; i < 10; i++)
                output.writeBoolean(ScoreScreen2.current.pinsStanding[i]);

            for (int i = 0; i < 11; i++) {
                output.writeInt(player1.frames[i].firstBall);
                output.writeInt(player1.frames[i].secondBall);
                output.writeInt(player1.frames[i].score);
            }
            if (player2 != null) {
                for (int i = 0; i < 11; i++) {
                    output.writeInt(player2.frames[i].firstBall);
                    output.writeInt(player2.frames[i].secondBall);
                    output.writeInt(player2.frames[i].score);
                }
            }
            output.close();
        }
        catch (IOException e) {
            e.printStackTrace();
            closeStore();
            return false;
        }
        
        if (!closeStore()) {
            return false;
        }

        return true;
    }

    private boolean loadSlot(int slot) {
        if (!openStore(recordNames[slot]))
            return false;
        if (!session.open(true)) {
            closeStore();
            return false;
        }

        DataInputStream input = session.getInput();
        if (input == null) {
            closeStore();
            return false;
        }

        try {
            // free memory
            GameScreen.current = null;
            ScoreScreen2.current = null;
            System.gc();
            
            Bowler player1 = new Bowler();
            Bowler player2 = null;

            // The ints are read in saveSlot's order. select needs Bowler.loadAll to have loaded
            // the stored index.
            player1.select(input.readInt());
            SetupScreen.trackIndex = input.readInt();
            int playerType = input.readInt();
            int index = input.readInt();
            // The index int is read even when the kind is 0, so the fields that follow stay
            // aligned.
            if (playerType != 0) {
                player2 = new Bowler();
                // Kind 2 keeps Bowler's default type of 2, which again sends the game to slot 3 on
                // the next saveGame.
                if (playerType == 1)
                    player2.type = 1;
                player2.select(index);
            }
            SetupScreen.levelIndex = input.readInt();

            int frame = input.readInt();
            int currentPlayer = input.readInt();
            int ballIndex = input.readInt();

            boolean[] pinsStanding = new boolean[10];
            for (int i = 0; i < 10; i++)
                pinsStanding[i] = input.readBoolean();

            for (int i = 0; i < 11; i++) {
                player1.frames[i].firstBall = input.readInt();
                player1.frames[i].secondBall = input.readInt();
                player1.frames[i].score = input.readInt();
            }
            if (player2 != null) {
                for (int i = 0; i < 11; i++) {
                    player2.frames[i].firstBall = input.readInt();
                    player2.frames[i].secondBall = input.readInt();
                    player2.frames[i].score = input.readInt();
                }
            }
            input.close();
            
            // create screen
            ScoreScreen2 model = new ScoreScreen2(player1, player2, null);
            model.frame = frame;
            model.currentPlayer = currentPlayer;
            model.ballIndex = ballIndex;

            // The pins are copied through ScoreScreen2.current rather than through model.
            for (int i = 0; i < 10; i++)
                ScoreScreen2.current.pinsStanding[i] = pinsStanding[i];
            
            // free memory
            player1 = null;
            pinsStanding = null;

            System.gc();

            // go to screen
            tBowlingMidlet.screenManager.showScreen(23, model);
        }
        catch (IOException e) {
            e.printStackTrace();
            closeStore();
            return false;
        }
        
        if (!closeStore()) {
            return false;
        }
        return true;
    }

    /**
     * Needs a game screen with a row count of 0 or more. The second player is always written, as
     * kind 1 for type 1 and kind 2 otherwise, so a tournament record always holds two frame
     * blocks.
     */
    private boolean saveTournament() {
        if (GameScreen.current == null)
            return false;
        if (GameScreen.current.rows < 0)
            return false;
        
        if (!openStore(recordNames[4]))
            return false;
        if (!session.open(false)) {
            return false;
        }
        
        DataOutputStream output = session.getOutput();
        if (output == null) {
            session.save();
            return false;
        }
        
        try {
            Bowler player1 = GameScreen.current.players[0];
            Bowler player2 = GameScreen.current.players[1];
            ScoreScreen2 model = GameScreen.current.model;

            output.writeInt(player1.getIndex());
            output.writeInt(SetupScreen.trackIndex);
            if (player2.type == 1) {
                output.writeInt(1);
                output.writeInt(player2.getIndex());
            }
            else {
                output.writeInt(2);
                output.writeInt(player2.getIndex());
            }
            output.writeInt(SetupScreen.levelIndex);

            output.writeInt(model.frame);
            output.writeInt(model.currentPlayer);
            output.writeInt(model.ballIndex);

            for (int i = 0; i < 10; i++)
                output.writeBoolean(model.pinsStanding[i]);

            for (int i = 0; i < 11; i++) {
                output.writeInt(player1.frames[i].firstBall);
                output.writeInt(player1.frames[i].secondBall);
                output.writeInt(player1.frames[i].score);
            }
            for (int i = 0; i < 11; i++) {
                output.writeInt(player2.frames[i].firstBall);
                output.writeInt(player2.frames[i].secondBall);
                output.writeInt(player2.frames[i].score);
            }
            // The layout tail is rows, columns, three x offsets and then one y offset and size per
            // row. With 3 rows that is 6 more ints.
            output.writeInt(GameScreen.current.rows);
            output.writeInt(GameScreen.current.columns);
            output.writeInt(GameScreen.current.xOffsets[0]);
            output.writeInt(GameScreen.current.xOffsets[1]);
            output.writeInt(GameScreen.current.xOffsets[2]);
            for (int i = 0; i < GameScreen.current.rows; i++) {
                output.writeInt(GameScreen.current.yOffsets[i]);
                output.writeInt(GameScreen.current.sizes[i]);
            }
            output.close();
        }
        catch (IOException e) {
            e.printStackTrace();
            closeStore();
            return false;
        }
        
        if (!closeStore())
            return false;
        
        return true;
    }

    private boolean loadTournament() {
        if (!openStore(recordNames[4]))
            return false;
        if (!session.open(true)) {
            closeStore();
            return false;
        }
        
        DataInputStream input = session.getInput();
        if (input == null) {
            closeStore();
            return false;
        }
        
        Bowler player1, player2;
        
        // Both screens are released and the collector runs before the two Bowlers are rebuilt.
        try {
            // free memory
            ScoreScreen2.current = null;
            GameScreen.current = null;
            System.gc();
            
            player1 = new Bowler();
            player2 = new Bowler();

            player1.select(input.readInt());
            SetupScreen.trackIndex = input.readInt();
            int playerType = input.readInt();
            int index = input.readInt();
            if (playerType == 1)
                player2.type = 1;
            player2.select(index);
            SetupScreen.levelIndex = input.readInt();

            int frame = input.readInt();
            int currentPlayer = input.readInt();
            int ballIndex = input.readInt();

            boolean[] pinsStanding = new boolean[10];
            for (int i = 0; i < 10; i++)
                pinsStanding[i] = input.readBoolean();

            for (int i = 0; i < 11; i++) {
                player1.frames[i].firstBall = input.readInt();
                player1.frames[i].secondBall = input.readInt();
                player1.frames[i].score = input.readInt();
            }
            for (int i = 0; i < 11; i++) {
                player2.frames[i].firstBall = input.readInt();
                player2.frames[i].secondBall = input.readInt();
                player2.frames[i].score = input.readInt();
            }
            // The row count is read before the GameScreen is built because the constructor takes
            // it. The layout fields are read into the new screen in saveTournament's order.
            int rows = input.readInt();
            new GameScreen(player1, player2, rows);
            GameScreen.current.rows = rows;
            GameScreen.current.columns = input.readInt();
            GameScreen.current.xOffsets[0] = input.readInt();
            GameScreen.current.xOffsets[1] = input.readInt();
            GameScreen.current.xOffsets[2] = input.readInt();

            // create screen
            GameScreen.current.model = null;
            System.gc();
            GameScreen.current.model = new ScoreScreen2(player1, player2, GameScreen.current);
            GameScreen.current.model.frame = frame;
            GameScreen.current.model.currentPlayer = currentPlayer;
            GameScreen.current.model.ballIndex = ballIndex;
            
            // free memory
            player1 = null;
            player2 = null;
            System.gc();
            
            // The per-row pairs come last in the record, after the model has been built.
            for (int i = 0; i < GameScreen.current.rows; i++) {
                GameScreen.current.yOffsets[i] = input.readInt();
                GameScreen.current.sizes[i] = input.readInt();
            }
            for (int i = 0; i < 10; i++)
                ScoreScreen2.current.pinsStanding[i] = pinsStanding[i];
            input.close();
            
            // go to screen
            tBowlingMidlet.screenManager.showScreen(23, GameScreen.current.model);
        }
        catch (IOException e) {
            e.printStackTrace();
            closeStore();
            return false;
        }
        
        if (!closeStore()) {
            return false;
        }
        return true;
    }

    /**
     * Commits any pending buffer and closes the previous store before opening the named one. The
     * true flag creates the store when it is missing, so a first run gets an empty store and the
     * following read fails. Any exception returns false.
     */
    private boolean openStore(String name) {
        try {
            if (session != null) {
                session.save();
                session = null;
            }
            if (store != null) {
                store.closeRecordStore();
                store = null;
            }
            store = RecordStore.openRecordStore(name, true);
            session = new RecordStoreBuffer(store, name);
        }
        catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * A failed commit still closes the store and clears both fields, but the method returns false.
     * If an exception is thrown, the fields are left as they were.
     */
    private boolean closeStore() {
        boolean ok = true;
        try {
            if (session != null) {
                if (!session.save())
                    ok = false;
            }
            if (store != null) {
                store.closeRecordStore();
            }
            session = null;
            store = null;
        }
        catch (Exception e) {
            return false;
        }
        return ok;
    }

    /*
     * Inner Classes
     */    
    private class Stats {
        public int best = 0;
        public int games = 0;
        public int wins = 0;
        public int losses = 0;
    }

}
