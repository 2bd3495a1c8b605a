import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

//-----------------------------------------------------------------------------
// HighScoreTable
//-----------------------------------------------------------------------------


public final class HighScoreTable extends GameCanvas {


    //------------------------------- constants ---------------------------------

    /** Number of entries in each table. */
    private int entriesPerTable = 5;

    /** Max characters in scoreName[]. */
    private int nameLength = 8;

    /** Default player name for new players. */
    public static String defaultName;

    /** Default player names for new tables. */
    public static String[] DefaultNames;

    /** Title displayed at top of each table. */
    public static String title;



    //------------------------------ private fields -----------------------------

    /** The name of the player (set by user). */
    private String playerName;

    /** Position of the last submitted score in each table (-1 if none). */
    private int[] lastPosition;

    /** The top scores sorted from "greatest" to "least". */
    private long[] highScore;

    /** The top score names sorted from "greatest" to "least". */
    private String[] scoreName;

    /** The name of the high score record store. */
    private String storeName;

    /** Persisted high scores.  Records 1..tableCount hold the tables;
        record tableCount+1 holds the player name. */
    private RecordStore store = null;

    /** The number of score tables supported. */
    private int tableCount;

    /** The current high score table (1..tableCount). */
    public int currentTable;



    //------------------------------- fields -----------------------------------

    /** The current score. */
    public long score;

    /** True after resetScore() until the score is submitted. */
    private boolean scorePending;

    /** Which table is currently displayed (1..tableCount). */
    public int selectedTable;

    /** If true, highlight the last submitted entry of the displayed table. */
    public boolean highlight;



    //---------------------------- font vars ------------------------------------

    /** layout computed in layoutScreen() */
    private Font entryFont;
    private Font titleFont;
    private Font footerFont;
    private int titleHeight;
    private int rowHeight;
    private int nameColumnX;
    private int topY;
    private int titleY;
    private int tableBottom;  // column divider bottom (last row bottom)
    private int footerY;


 
    //---------------------------- face vars ------------------------------------

    /** Total number of faces shown; half on each side of the footer title. */
    private int faceCount = 4;

    // behavior constants
    private int blinkInterval = 1000;

    /** The faces rendered. */
    private BlinkSprite[] animate_face = null;

    private boolean blinkOn;
    private long lastBlinkTime;



    //---------------------------- Constructor ----------------------------------


    /** Open the record store, load or create the score tables and
        compute the screen layout. */
    public HighScoreTable(String inStoreName, int inTableCount) throws Exception {

        // setup from parameters
        storeName = inStoreName;
        tableCount = inTableCount;
        if( tableCount <= 0 ) { tableCount = 1; }

        // defaults
        currentTable = 1;
        store = RecordStore.openRecordStore(storeName, true);
        score = 0;
        scorePending = false;
        lastPosition = new int[tableCount];

        // allocate score open store then load or create tables.
        highScore = new long[entriesPerTable * tableCount];
        scoreName = new String[entriesPerTable * tableCount];
        resetDefaults();
        // Tables that can't be loaded close the store again: no caller holds it yet.
        try { loadTables(); }
        catch( Exception e ) { close(); throw e; }

        layoutScreen();
    }


    //------------------------------ accessors ----------------------------------


    /** Set default tables and  player name. */
    public void resetDefaults() {
        playerName = trimName(defaultName);
        // init scores and names
        for( int t=1; t <= tableCount; t++ ) {
            lastPosition[t-1] = -1;
            for( int i=(t-1)*entriesPerTable, count=0; count<entriesPerTable; count++,i++ ) {
                highScore[i] = (entriesPerTable-count)*10;
                scoreName[i] = trimName(DefaultNames[count]);
            }
        }
    }

    public int getEntriesPerTable() { return entriesPerTable; }

    public int getNameLength() { return nameLength; }

    /** player name for table */
    public String getPlayerName() { return playerName; }

    /** trim to nameLength characters and remove spaces from beginning/end */
    public String trimName(String s) {
        if( s == null ) { return null; }
        s = s.replace('\n',' ').trim();  // remove line breaks and trim blanks
        if( s.length() > nameLength ) {
            s = s.substring(0,nameLength).trim();
        }
        return s;
    }

    public int getTableCount() { return tableCount; }

    public boolean isValidTable(int tableId) {
        return (tableId > 0 && tableId <= tableCount);
    }

    /** The ranked position of the last score submitted to the table.
        Returns -1 if no score has been submitted. */
    public int getLastPosition(int tableId) {
        if( ! isValidTable(tableId) ) { return -1; }
        return lastPosition[tableId-1];
    }


    public long getHighScore(int tableId, int pos) {
        if( ! isValidTable(tableId) ) { return 0; }
        if( pos < 0 || pos >= entriesPerTable ) { return 0; }
        return highScore[(tableId-1)*entriesPerTable+pos];
    }
    public String getHighScoreName(int tableId, int pos) {
        if( ! isValidTable(tableId) ) { return null; }
        if( pos < 0 || pos >= entriesPerTable ) { return null; }
        return scoreName[(tableId-1)*entriesPerTable+pos];
    }



    //------------------------------ mutators ----------------------------------

    public long getScore() { return score; }

    public void resetScore() {
        score = 0;
        scorePending = true;
    }
    public void addScore(long adjustment) { score += adjustment; }



    //--------------------------- scoring methods ------------------------------

    /** Return position where score fits in the score table or
        -1 if the score does not fit. */
    public int findInsertPosition() {
        if( ! isValidTable(currentTable) ) { return -1; }
        for( int i=(currentTable-1)*entriesPerTable,
                     count=0; count<entriesPerTable; count++,i++ ) {
            if( score > highScore[i] ) { return count; }
        }
        return -1;
    }

    public boolean canSubmit() {
        return (scorePending && findInsertPosition() >= 0);
    }


    /** Enter the pending score with name into the current table and persist it.
        Return the position of the score in the table, or -1 if no score
        is pending or the score does not fit.
        Throw an exception if the current table is not valid or if
        persisting fails. */
    public int submitScore(String newName, boolean updatePlayerToo) throws Exception {
        if( ! isValidTable(currentTable) ) { throw new Exception(); }
        newName = trimName(newName);
        int pos = findInsertPosition();
        if( pos == -1 || ! scorePending ) { return -1; }

        // clear pending flag and enter the score and name into the proper slot
        scorePending = false;
          // -- set parameters for insert
        lastPosition[currentTable-1] = pos;
          // -- shift scores in the global array
        for( int k = entriesPerTable-1; k > lastPosition[currentTable-1]; k-- ) {
            int i = (currentTable-1)*entriesPerTable + k;
            highScore[i] = highScore[i-1];
            scoreName[i] = scoreName[i-1];
        }

        pos = lastPosition[currentTable-1];
        highScore[(currentTable-1)*entriesPerTable + pos] = score;
        scoreName[(currentTable-1)*entriesPerTable + pos] = newName;

        // persist changes to record store
        if( updatePlayerToo ) {
			playerName = newName;
		    savePlayerName();
		}
        saveTable(currentTable);

        return pos;
    }
    public int submitScore(String newName) throws Exception {
        return submitScore(newName,true); // updatePlayerToo = true
    }
    public int submitCurrent() throws Exception {
        return submitScore(playerName,false); // updatePlayerToo = false
    }


    //--------------------------- persistence methods ---------------------------


    /** Save exactly one table's scores to the record store.
        If no record store is opened, throw an Exception.
        If the table's record does not exist yet, it is added. */
    public void saveTable(int tableId) throws Exception {
        if( store == null ) { throw new Exception(); }
        store.getNumRecords();
        int nextId = store.getNextRecordID();
        if( ! isValidTable(tableId) ) { throw new Exception(); }

        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        DataOutputStream dataOut = new DataOutputStream(byteOut);
        for( int i=(tableId-1)*entriesPerTable,
                     count=0; count<entriesPerTable; count++,i++ ) {
            dataOut.writeLong(highScore[i]);
            int nameLen = scoreName[i].length();
            if( nameLen > nameLength ) { nameLen = nameLength; }
            for( int j=0; j < nameLen; j++ ) { dataOut.writeChar(scoreName[i].charAt(j)); }
            for( int j=nameLen; j < nameLength; j++ ) { dataOut.writeChar(' '); }
        }

        byte[] recordBytes = byteOut.toByteArray();
        // existing data or new data?
        if( nextId == tableId ) {
            store.addRecord(recordBytes,0,recordBytes.length );
        }
        else {
            store.setRecord(tableId,recordBytes,0,recordBytes.length );
        }
    }

    /** Save the player name to the record store.
        If no record store is opened, throw an Exception.
        The player name is stored in the record after the high score tables. */
    public void savePlayerName() throws Exception {
        if( store == null ) { throw new Exception(); }
        store.getNumRecords();
        int nextId = store.getNextRecordID();

        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        DataOutputStream dataOut = new DataOutputStream(byteOut);

        int nameLen = playerName.length();
        if( nameLen > nameLength ) { nameLen = nameLength; }
        for( int i=0; i < nameLen; i++ ) { dataOut.writeChar(playerName.charAt(i)); }
        for( int i=nameLen; i < nameLength; i++ ) { dataOut.writeChar(' '); }

        byte[] recordBytes = byteOut.toByteArray();
        // existing data or new data?
        if( nextId == tableCount+1 ) {
            store.addRecord(recordBytes,0,recordBytes.length );
        }
        else {
            store.setRecord(tableCount+1,recordBytes,0,recordBytes.length );
        }
    }

    /** Load the player and score tables from the open record.
        If no record store is opened, throw an Exception.
        If no records exist yet, create records with the default
        player name and score tables. */
    public void loadTables() throws Exception {
        if( store == null ) { throw new Exception(); }
        int recordCount = store.getNumRecords();
        store.getNextRecordID();

        if( recordCount == 0 ) {
            // initialize store with default data
            resetDefaults();
            for( int t = 1; t <= tableCount; t++ ) { saveTable(t); }
            savePlayerName();
            return;
        }

        byte[] recordBytes;
        DataInputStream dataIn;
        for( int t=1; t <= tableCount+1; t++ ) {
            recordBytes = store.getRecord(t);
            if( recordBytes == null ) { throw new Exception(); }
            ByteArrayInputStream byteIn = new ByteArrayInputStream(recordBytes);
            dataIn = new DataInputStream(byteIn);

            if( t == tableCount+1 ) {
                char[] nameArray = new char[nameLength];
                for( int j=0; j < nameLength; j++ ) {
                    nameArray[j] = dataIn.readChar();
                }
                playerName = new String(nameArray);
                playerName = trimName(playerName);
            }
            else {
                char[] nameArray = new char[nameLength];
                for( int i=(t-1)*entriesPerTable, count=0; count < entriesPerTable; count++,i++ ) {
                    highScore[i] = dataIn.readLong();
                    for( int j=0; j < nameLength; j++ ) {
                        nameArray[j] = dataIn.readChar();
                    }
                    scoreName[i] = new String(nameArray);
                    scoreName[i] = trimName(scoreName[i]);
                }
            }
        }
    }

    public void close() {
        try {
            if( store != null ) { store.closeRecordStore(); }
        }
        catch( RecordStoreException rse ) { rse.printStackTrace(); }
    }


    //----------------------------- graphics ------------------------------------

    /** Called by the constructor. */
    public void layoutScreen() {
        super.viewHeight = GameCanvas.screenHeight-29;


        // font allocations
        titleFont = GameCanvas.fontMediumBoldItalic;
        footerFont = GameCanvas.fontMediumBold;
        entryFont = GameCanvas.fontSmallPlain;

        // title metrics
        this.titleHeight = (this.titleFont.getHeight() + 15);

        // row height with extra pixels for the divider line
        this.rowHeight = (this.entryFont.getHeight() + 2);

        this.nameColumnX = 65;

        // title at top for title
        this.topY = 0;
        this.titleY = (this.topY + this.titleHeight - this.titleFont.getHeight()) / 2 + 2;
        // bottom of the last row
        this.tableBottom = this.topY + this.titleHeight + this.entriesPerTable*this.rowHeight;
        this.footerY = (this.tableBottom + super.viewHeight - this.footerFont.getHeight()) / 2 + 1;
    }


    public void createFaces(Faces inFaces) {
        if( inFaces == null ) { return; }

        animate_face = new BlinkSprite[faceCount];

        for( int i = 0; i < animate_face.length; i++ ) {
            animate_face[i] = new BlinkSprite(inFaces);
        }
    }

    public void layoutFaces(int currentTableId) {
        if( animate_face == null ) { return; }


        String title = LevelState.getTitleAt(currentTableId);
        int titleWidth = 0;
        if( title != null ) { titleWidth = footerFont.stringWidth(title); }

        // faces are placed in the free margins beside the footer title
        int imageY = (this.tableBottom + super.viewHeight - 11) / 2;
        int marginLeft = (super.viewWidth - titleWidth) / 2;  // free space
        int marginRight = marginLeft + titleWidth;            // pixel to the right of title

        int imageWidth = 13; // horizontal spacing between faces

        int leftFaceCount = animate_face.length / 2; // faces in the left group

        // layout each face
        for( int i = 0; i < animate_face.length; i++ ) {
            int colX;
            // icon centered in margin
            if( i < leftFaceCount ) {
                colX = ((marginLeft - imageWidth*leftFaceCount) / 2) + 2 + (i*imageWidth);
            }
            else {
                colX = ((marginRight + super.viewWidth - imageWidth*leftFaceCount) / 2) - 2 + ((i-leftFaceCount)*imageWidth);
            }

            // select a face to display
            int faceKind = Faces.defaultFaceId();

            if( animate_face[i] != null ) {
                animate_face[i].showAt(colX, imageY, faceKind);
            }
        }
    }


    public void start() {
        layoutFaces(selectedTable);
        blinkOn = true;
        lastBlinkTime = System.currentTimeMillis();
        super.activate();
    }

    /** Toggle the highlight blink every blinkInterval milliseconds. */
    protected void updateFrame() {
        if( System.currentTimeMillis() - lastBlinkTime >= blinkInterval ) {
            lastBlinkTime = System.currentTimeMillis();
            blinkOn = ! blinkOn;
        }
    }

    /** Paint the selected table with highlight (only highlight if the
        'highlight' field is true). */
    protected void paintContent(Graphics g) {
        if( highlight ) { paintTable(g, selectedTable); }
        else { paintTableHighlight(g, selectedTable,-1); }
    }

    //------------------------------ paint methods -------------------------------

    /** Draw a high score table with the last submitted position highlighted. */
    public void paintTable(Graphics g, int tableId) {
        if( ! isValidTable(tableId) ) { return; }
        paintTableHighlight(g, tableId, getLastPosition(tableId) );
    }

    /** Draw a high score table.
        If pos is not negative, the score at that 0-based position is drawn
        with a blinking highlight. */
    public void paintTableHighlight(Graphics g, int tableId, int pos) {
        if( ! isValidTable(tableId) ) { return; }

        // Clear Screen
        g.setColor(0xffffff);
        g.fillRect(0,0, super.viewWidth, super.viewHeight);

        // title background
        g.setFont(titleFont);
        g.setColor(0x000046);
        g.fillRect(0,this.topY, super.viewWidth, this.titleHeight);

        g.setColor(0xfee626);
        String title = HighScoreTable.title;
        g.drawString( title, (super.viewWidth - g.getFont().stringWidth(title))/2,
                this.titleY,
                Graphics.TOP|Graphics.LEFT );

        // draw scores
        int y = this.topY + this.titleHeight;
        g.setFont(entryFont);
        g.drawLine( 0, y, super.viewWidth, y );
        g.drawLine( nameColumnX, y, nameColumnX, tableBottom );
        for( int yi=0; yi < entriesPerTable; yi++ ) {
            if( pos < 0 ) {   // "no"  flashing
                g.setColor(0x000000);
            }
            else if( pos == yi ) {
                if( blinkOn ) { g.setColor(0x000000); }
                else { g.setColor(0x00a0a0); }
            }
            else {
                g.setColor(0x004646);  // other entries
            }
            String s = ""+getHighScore(tableId, yi);
            g.drawString( s,
                    (super.viewWidth - g.getFont().stringWidth(s)-1),
                    y+3,
                    Graphics.TOP|Graphics.LEFT );
            g.drawString( getHighScoreName(tableId, yi),
                    2,
                    y+3,
                    Graphics.TOP|Graphics.LEFT );
            y += this.rowHeight;
            g.setColor(0x000000);
            g.drawLine( 0, y, super.viewWidth, y );
        }


        // footer background
        g.setFont(footerFont);
        g.setColor(0x000046);
        g.fillRect(0,tableBottom+1, super.viewWidth, super.viewHeight-(tableBottom+1));

        g.setColor(0xfee626);
        String footer = LevelState.getTitleAt(tableId);
        g.drawString( footer, (super.viewWidth - g.getFont().stringWidth(footer))/2,
                this.footerY,
                Graphics.TOP|Graphics.LEFT );

        // faces go on top of footer fill
        paintFaces(g, tableId);

        // outline in black...
        g.setColor(0x000000);
        g.drawRect( 0, this.topY, super.viewWidth-1, super.viewHeight-this.topY-1 );
    }

    public void paintFaces(Graphics g, int tableId) {
        if( animate_face == null ) { return; }

        for( int i = 0; i < animate_face.length; i++ ) {
            if( animate_face[i] != null ) {
                animate_face[i].animateAndPaint(g);
            }
        }
    }


}
