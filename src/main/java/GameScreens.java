/*
 * Runs the game's front-end screens: the splash screen, the main and pause menus, paged text
 * screens (controls, about, game list) and a state machine in paintStates that covers chapter
 * choice, level intros, loading bars, level endings, game over and the closing crawl. Menu choices
 * and key presses move between these by setting GameEngine.gameState or this object's state field.
 * The static lines array is shared by every text screen and replaced whenever a screen is built.
 * Settings and progress are kept in one-record RMS stores through readRecord and writeRecord. A
 * publisher check run on the first splash frame sets the static saveState, which hides or allows
 * the game-list screen. setMode must run before paintMenu, openScreen before paintList, and tiles
 * must be loaded before any paintBorder call.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Menus, story screens and the splash screen.
 */
public final class GameScreens {
    /**
     * Engine instance used for playSound and loadLevelStep; all other engine state is reached
     * through static GameEngine members.
     */
    private GameEngine game;
    /**
     * Index into items of the highlighted entry; setMode resets it to 0.
     */
    private int selection;
    /**
     * Main-menu picture, loaded only in mode 0 and dropped before text screens so its memory can
     * be reclaimed.
     */
    private Image background = null;
    /**
     * Points at mainMenuItems or pauseMenuItems; its length sets the wrap-around range in
     * paintMenu.
     */
    private String[] items = null;
    
    /**
     * Id of the screen openScreen last built (201 to 206); paintList uses it for the title and to
     * decide which ids leave on a select key.
     */
    private int screenId;
    /**
     * Zero-based page shown by paintList, clamped between 0 and the last page.
     */
    private int pageIndex;
    /**
     * Rows per page in paintList; openScreen always leaves it at 6.
     */
    private int linesPerPage;
    /**
     * Set to 13 by openScreen; the row drawing in paintList uses its own literal spacing of 13.
     */
    private int lineHeight = 10;
    /**
     * Read by openScreen's row-count arithmetic before each screen sets its own value.
     */
    private int topMargin = 25;
    /** 0=main menu, 1=pause menu */
    private int mode = 0;
    
    /**
     * Order matters: paintMenu maps positions 0 to 6 to actions, and position 5 is skipped while
     * saveState is 1.
     */
    private final String[] mainMenuItems
            = {"New Game", "Sound", "Vibration", 
            "Controls", "About", "Get New Games", "Exit"};
    /**
     * Positions 0 to 4 map to the pause-menu switch in paintMenu.
     */
    private final String[] pauseMenuItems
            = {"Continue", "Sound", "Vibration", "Main Menu", "Exit"};
    /**
     * Text rows of whatever screen is current; static, so each openScreen or paintStates step that
     * builds text overwrites the previous screen's rows, and setMode sets it to null.
     */
    private static String[] lines = null;
    
    /**
     * Pixel offset inside one 15-pixel row of the closing crawl, counted from 0 to 14 before the
     * crawl moves on by a whole line.
     */
    private int scrollOffset;
    /**
     * Selection for which the animated main-menu label was last started; -1 forces it to start
     * again on the next paint.
     */
    private int lastSelection;
    /**
     * Set to -1 by resetTimer so the next paintSplash draws the logo; after that it holds the time
     * in milliseconds at which the logo was drawn.
     */
    private long startTime;
    /**
     * Makes the contact line on the splash appear at most once.
     */
    private boolean creditsShown = false;
    
    /**
     * paintStates phase and step packed as phase*100 + step, for example 245 is phase 200, step
     * 45.
     */
    public int state=0;
    /**
     * Border tile strip used by paintBorder; loaded lazily by whichever screen needs it first.
     */
    private Image tiles;
    /**
     * Static result of verifyKey: -1 before the check has run, then 0, 1 or 2; 1 hides the
     * game-list menu entry and only 2 lets screen 204 open.
     */
    private static int saveState = -1;
    
    /**
     * Only stores the engine; images and text are loaded later by setMode, openScreen and
     * paintStates.
     */
    public GameScreens(GameEngine g) {
        this.game = g;
    }
    
    /** Menü */
    public final void paintMenu(Graphics g) {
        // Key bits are read once and the engine's copy is cleared before they are acted on.
        int keyStates = GameEngine.getKeyStates();
        GameEngine.clearKeyStates();
        
        if (keyStates != 0) {
            // Bit 4 moves back; Java's % keeps the sign, so from 0 the result is (0 - 1) % 7 = -1,
            // which the check below wraps to 6.
            if ((keyStates & 4) != 0) {
                this.selection = (this.selection - 1) % 
                        this.items.length;
                // With saveState 1 on the main menu, moving back onto position 5 lands on 4
                // instead, so from 6 the cursor goes straight to 4.
                if (saveState == 1 && mode == 0 &&
                        selection == items.length-2) {
                    selection = items.length-3;
                }
                
                if (this.selection < 0) {
                    this.selection = this.items.length - 1;
                }
            } else if ((keyStates & 0x20) != 0) {
                // Bit 0x20 moves forward and wraps, for example 6 + 1 = 7, and 7 % 7 = 0.
                selection = (selection + 1) % items.length;
                // Same skip going forward: from 4 the cursor would land on 5, so it is set to 6.
                if (saveState == 1 && mode == 0
                        && selection == items.length-2) {
                    selection = items.length-1;
                }
            } else if ((keyStates & 0x100) != 0
                    || (keyStates & 0x200) != 0) {
                // Either bit 0x100 or 0x200 runs the highlighted entry; which switch is used
                // depends on mode.
                if (mode == 0) {
                    // Main-menu actions run only after the animated label has finished; otherwise
                    // the press only restarts the label.
                    if (GameEngine.textFinished) {
                        lastSelection = -1;
                        switch (selection) {
                            case 0: //New Game
                                // New Game hands over to paintStates: state 100 with step 0 makes
                                // its next call build the chapter list.
                                GameEngine.gameState = 1000;
                                state = 100;
                                game.playSound(11);
                                return;
                                
                            case 1: //Sound
                                // A missing SOUND store reads as "" and counts as on, so the first
                                // press writes "0" and turns sound off; enabling plays sound 8,
                                // disabling plays 10.
                                if (readRecord("SOUND").compareTo("0")==0) {
                                    writeRecord("SOUND", "1");
                                    GameEngine.sound=1;
                                    game.playSound(8);
                                } else {
                                    writeRecord("SOUND", "0");
                                    GameEngine.sound=0;
                                    game.playSound(10);
                                }
                                break;
                                
                            case 2: //Vibration
                                // Anything but "1", a missing store included, counts as off;
                                // turning vibration on gives a 100 ms buzz as feedback, and any
                                // exception from Display is ignored.
                                if (readRecord("titresim").compareTo("1")!=0) {
                                    writeRecord("titresim","1");
                                    GameEngine.vibration = 1;
                                    try {
                                        if (GameEngine.vibration==1) {
                                            Display.getDisplay(GameEngine
                                                    .midlet).vibrate(100);
                                        }
                                    } catch (Exception e) {}
                                } else {
                                    writeRecord("titresim", "0");
                                    GameEngine.vibration = 0;
                                }
                                break;
                                
                            case 3: //controls
                                // List screens paint their own border, so the menu picture is
                                // dropped before openScreen builds the text and sets gameState
                                // 200.
                                releaseBackground();
                                openScreen(202);
                                game.playSound(11);
                                return;

                            case 4: //about
                                releaseBackground();
                                openScreen(203);
                                game.playSound(11);
                                return;
                              
                            case 5: //get new game
                                releaseBackground();
                                openScreen(204);
                                game.playSound(11);
                                return;
                                
                        // exit
                            case 6:
                                // Main-menu exit; the pause menu's exit is position 4 instead.
                                GameEngine.midlet.exitGame();
                                return;

                        }
                    } else {
                        // A select press while the label still animates sets lastSelection to -1,
                        // so this frame's paint starts the label again.
                        lastSelection = -1;
                    }
                } else if (mode == 1) {
                    switch (selection) {
                        case 0: // continue
                            releaseBackground();
                            // Continue leaves the menu with gameState 1200; the background is
                            // already null in pause mode.
                            GameEngine.gameState = 1200;
                            return;

                        case 1: //Sound
                            if (readRecord("SOUND").compareTo("0")==0) {
                                writeRecord("SOUND", "1");
                                GameEngine.sound=1;
                                // The pause menu plays sound 7 when turning sound on, where the
                                // main menu plays 8.
                                game.playSound(7);
                            } else {
                                writeRecord("SOUND", "0");
                                GameEngine.sound=0;
                                game.playSound(10);
                            }
                            break;
                            
                        case 2: // Vibration
                            if (readRecord("titresim").compareTo("1")!=0) {
                                writeRecord("titresim", "1");
                                GameEngine.vibration = 1;
                                try {
                                    if (GameEngine.vibration==1) {
                                        Display.getDisplay(
                                                GameEngine.midlet).vibrate(100);
                                    }
                                } catch (Exception e) {}
                            } else {
                                writeRecord("titresim", "0");
                                GameEngine.vibration = 0;
                            }
                            break;
                            
                        case 3: // Main menu
                            // Main Menu sets gameState 1300; the pause-menu items stay set until
                            // setMode changes them.
                            GameEngine.gameState = 1300;
                            return;
                            
                        case 4: // exit
                            GameEngine.midlet.exitGame();
                            return;
                    }
                }
            } else {
                // Any other key while the label is still animating also restarts it.
                if (!GameEngine.textFinished) {
                    lastSelection = -1;
                }
            }
        }
        
        g.setColor(0);
        // Mode 0 covers the screen with the menu picture; mode 1 draws only a bar, so the paused
        // game stays visible above it.
        if(mode == 0) {
            g.drawImage(background, 0, 0, Graphics.TOP|Graphics.LEFT);
        } else {
            // Black bar 15 pixels high at y 145 with a white outline; the outline spans x -1 to
            // 129, so on the 128-pixel width only its top and bottom edges show.
            g.fillRect(0, 145, 128, 15);
            g.setColor(0xffffff);
            g.drawRect(-1, 145, 130, 15+1);
        }
        
        g.setColor(0xffffff);
        // Sound and Vibration labels are rebuilt from the record stores on every paint, so they
        // always match the saved values.
        String current = items[selection];
        if (items[selection].equals("Sound")) {
            current = ((readRecord("SOUND").compareTo("0")==0) 
                    ? "Sound Off" : "Sound On");
        } else if (items[selection].equals("Vibration")) {
            current = (readRecord("titresim").compareTo("1")==0) 
                    ? "Vibration On" : "Vibration Off";
        }
        // Arrows around the label hint that the selection can be cycled in both directions.
        current = "< " + current + " >";
        
        // The pause menu draws the label directly near the bottom each frame, with no animation.
        if (mode == 1) {
            GameEngine.drawText(g, current, 64, 158, 
                    1, 33);
        } else {
            // The animation starts only when the selection has changed since it last started, or
            // when lastSelection was reset to -1.
            if (lastSelection != selection) {
                lastSelection = selection;
                GameEngine.textFinished = false;
                GameEngine.showAnimatedText(current, 64, 36, 118, 
                        0xffffffff, 3000, Graphics.TOP|Graphics.HCENTER);
            }
            GameEngine.paintAnimatedText(g);
        }
    }
    /**
     * Drops the only reference to the menu picture and asks for collection; exceptions are
     * ignored.
     */
    private final void releaseBackground() {
        try {
            background = null;
            System.gc();
        } catch (Exception ex) {}
    }

    /** A list type screen, Suitable for help menu, highscore and stuff
     * like that
     */
    public final void paintList(Graphics g) {
        // Index of the last page. With 6 rows per page: 11 lines give 11 / 6 = 1; 12 lines give 2,
        // less 1 for the exact fit = 1; 6 lines give 0.
        int maxPageIndex = (lines.length / linesPerPage);
        
        if (lines.length % linesPerPage == 0) {
            maxPageIndex--;
        }
        
        int keyStates = GameEngine.getKeyStates();
        GameEngine.clearKeyStates();
        
        if (keyStates != 0) {
            // Bit 4 pages back and bit 0x20 pages forward, each clamped so pageIndex stays between
            // 0 and maxPageIndex.
            if ((keyStates & 4) != 0) {
                this.pageIndex--;
                if (this.pageIndex < 0){
                    this.pageIndex = 0;
                }
            } else if ((keyStates & 0x20) != 0) {
                this.pageIndex++;
                if (this.pageIndex > maxPageIndex) {
                    this.pageIndex = maxPageIndex;
                }
            } else if ((keyStates & 0x100) != 0
                    || (keyStates & 0x200) != 0) {
                // Only screens 202, 203 and 204 leave on a select key, by setting gameState 1300;
                // other ids ignore it.
                switch (screenId) {
                    case 202: //controls
                    case 203: //about
                    case 204: //get new game
                        GameEngine.gameState = 1300;
                        return;
                }
            }
        }
        
        int linesToPaint;
        // Rows on the last page: 11 lines on page 1 give 11 - 6 = 5; other pages are full.
        if (this.pageIndex == maxPageIndex) {
            linesToPaint = lines.length - this.pageIndex * linesPerPage;
            // A single-page screen shows the smaller of its length and linesPerPage.
            if (pageIndex == 0) {
                linesToPaint = lines.length < linesPerPage ?
                    lines.length : linesPerPage;
            }
        } else {
            linesToPaint = linesPerPage;
        }
        
        // Ids without a title (201, 206) keep an empty heading.
        String screenTitle = "";
        switch(screenId) {
            case 202: screenTitle = "Controls"; break;
            case 203: screenTitle = "About"; break;
            case 204: screenTitle = "Get New Game"; break;
        }
        // paintBorder draws from tiles, which openScreen loads first.
        paintBorder(g);
        GameEngine.drawText(g, screenTitle, 64, 30, 0, 17);
        // Rows are centred at x 64 starting at y 43, 13 pixels apart, so row 5 of a page sits at
        // 43 + 5 * 13 = 108.
        for (int i = this.pageIndex * this.linesPerPage; i < 
                this.pageIndex * this.linesPerPage + linesToPaint; i++) {
            GameEngine.drawText(g, lines[i], 
                64,
                43 + (i - this.pageIndex * 
                    linesPerPage) * 13, 
                1, 17);
        }
        // Two-character hint: "<" when an earlier page exists and ">" when a later one does, with
        // spaces in their place otherwise.
        String s="";
        s+=(pageIndex>0?"<":" ");
        s+=(pageIndex<maxPageIndex?">":" ");
        GameEngine.drawText(g, s, 64, 149,
                1, 33);
        
        //Main Menu Option
        GameEngine.drawText(g, "Main Menu", 4, 149,
                1, 36);
    } // end of paintList()

    /** 
     * Opens a paged text screen (score, controls, about, get new games).
     */
    private void openScreen(int id) {
        // The border tiles must be loaded before paintList calls paintBorder.
        if (tiles == null) {
            loadTiles();
        }
        System.gc();
        System.gc();
        releaseBackground();
        System.gc();
        
        // Sets lineHeight, the screen id and gameState 200; paintList depends on lines,
        // linesPerPage and screenId all being set here.
        this.lineHeight = 13;
        GameEngine.gameState = 200;
        this.screenId = id;
        
        this.pageIndex = 0;
        // The computed row count is replaced at once by a fixed six rows, which fit between y 43
        // and the footer.
        this.linesPerPage = ((160 - this.topMargin - 20)
            / this.lineHeight);
        this.linesPerPage=6;
        switch (screenId) {
            case 201: // Score
                // Score screen: the third row is the raw text of the score store, or "" when
                // nothing was saved.
                lines = new String[] {"\ufffdU ANAK\ufffd SKOR:", "", readRecord("score")};
                topMargin = 25;
                break;
        
            case 202: // How To Play
                lines = getStoryText(0);
                topMargin = 25;
                break;
                
            case 203: // About
                // Pads the text to whole pages: 9 lines give 9 / 6 = 1 page, so the text is padded
                // to (1 + 1) * 6 = 12, and the second page ends in blank rows.
                String[] tmp = getStoryText(100);
                Vector vector = new Vector();
                for(int i = 0; i < tmp.length; i++) {
                    vector.addElement(tmp[i]);
                }
                // pad with empty lines up to the end of the next page
                int pages = tmp.length / linesPerPage;
                while (vector.size() < (pages + 1) * linesPerPage) {
                    vector.addElement("");
                }
                lines = new String[vector.size()];
                vector.copyInto(lines);
                break;
                
            case 204: // Get New Game
            // The game list is built only when verifyKey set saveState to 2.
            topMargin = 50;
            if (saveState == 2) {
            MIDlet app = (MIDlet) GameEngine.midlet;
            String game = "";
            String prop = "";
            String values = "";
            Vector entries = new Vector();
            int i = 1;
            // Reads OYUN-1, OYUN-2 and so on until the first missing number; a gap in the
            // numbering ends the list there.
            while (true)
            {
                prop = app.getAppProperty("OYUN-" + i);
                i++;
                if (prop == null)
                    break;
                values += prop;
                entries.addElement(prop);
            }
 
            String sms = app.getAppProperty("PUBLISHERNO");
                 
            Vector games = new Vector();
 
            String game_name = "";
            String game_type = "";
 
            // Each value must contain a slash: "Name/Kind" gives the name "Name" and the type line
            // "TYPE Kind".
            for(int n = 0; n < entries.size(); n++){
                game = (String) entries.elementAt(n);
                int index = game.indexOf("/");
                game_name = game.substring(0,index);
                game_type = game.substring(index+1);
                games.addElement(game_name);
                games.addElement("TYPE " +game_type);
                // Each game adds six rows (name, type, three instruction rows with the publisher
                // number, and a blank), so one game fills exactly one page.
                games.addElement("AS SMS AND SEND");
                games.addElement("TO " +sms+ " TO");
                games.addElement("DOWNLOAD THE GAME");
                games.addElement("");
            }
            // Removes the blank line after the last game; with no games one empty line stays.
            if (games.size() > 0)
                games.removeElementAt(games.size()-1);
            else
                games.addElement("");
 
            entries.removeAllElements();
 
            // Two games give 12 rows, less the trailing blank = 11, which paintList shows as two
            // pages.
            String[] gameLines = new String[games.size()];
            for(int n=0;n<games.size();n++)
                gameLines[n]=games.elementAt(n).toString();
 
            games.removeAllElements();
                 
            System.gc();
            lines = gameLines;
            linesPerPage = 6;
            } else {
                // Without saveState 2 the app is destroyed and the method returns before the final
                // collection.
                GameEngine.midlet.destroyApp(true);
                return;
            }
            
            break;
                
            case 206: // Empty screen
                // A single empty row gives one page holding nothing but the border and footer.
                lines = new String[]{""};
                topMargin = 25;
                break;
        }
        System.gc();
    } // end of openScreen()
    
    /**
     * Prepares the main menu (mode 0) or the pause menu (mode 1); any other value leaves items and
     * background unchanged but still sets mode.
     */
    public final void setMode(int new_mode) {
        if (new_mode == 0) {
            // GameEngine.prepareMenu runs only for the main menu, before the old text is cleared.
            GameEngine.prepareMenu();
        }
        System.gc();
        System.gc();
        clearLines();
        System.gc();
        // Sets gameState 100 for both modes; paintMenu relies on items and background set below.
        GameEngine.gameState = 100;
        if (new_mode == 0) { //main menu
            // loadImage returns null if the picture cannot be loaded.
            background = loadImage("/Splash.png");
            items = mainMenuItems;
            // -1 makes the first paintMenu call start the animated label.
            lastSelection=-1;
        } else if (new_mode == 1) { //paused
            background=null;
            items = pauseMenuItems;
        }
        mode = new_mode;
        // Both menus open on their first entry.
        this.selection=0;
    } // end of setMode()
    
    /**
     * Drops the shared text rows so the last screen's strings can be reclaimed.
     */
    private static void clearLines() {
        lines = null;
        System.gc();
    }

    /** Resim yükler */
    private static Image loadImage(String fileName) {
        // Returns null after printing the error when the resource cannot be created.
        Image image = null;
        try {
            image = Image.createImage(fileName);
        } catch (Exception e) {
            System.err.println("fileName=" + fileName + ", y\ufffdklenemedi.");
            e.printStackTrace();
            return null;
        }
        System.gc();
        return image;
    } // end of loadImage()
    
    /**
     * Sets gameState 800 and marks the splash as not yet drawn, so the next paintSplash does its
     * first-frame work.
     */
    public final void resetTimer() {
        GameEngine.gameState = 800;
        startTime = -1;
        GameEngine.clearKeyStates();
    }
    
    /** Açılış ekranı */
    public final void paintSplash(Graphics g) {
        // First frame only: fills the screen orange, draws the logo, records the time and runs the
        // publisher check.
        if (startTime == -1) {
            Image logo = loadImage("/akiza.png");
            g.setColor(0xf46f16);
            g.fillRect(0, 0, 128, 160);
            // Centres the logo vertically around y 80; a 40-pixel-tall logo is drawn at y 80 - 20
            // = 60.
            g.drawImage(logo, 
                    64,
                    80 - (logo.getHeight() / 2), 
                    Graphics.TOP|Graphics.HCENTER);
            System.gc();
            startTime = System.currentTimeMillis();
            
            // saveState is static, so the check runs only while it is still -1.
            if (saveState == -1) {
                MIDlet app = (MIDlet) GameEngine.midlet;
                String prop = "";
                String gameno = "";
                // Joins the values of OYUN-1, OYUN-2 and so on until the first missing one; the
                // joined text, followed by PUBLISHERNO, is the checked id.
                for (int i = 1; (prop = app.getAppProperty("OYUN-" + i)) 
                        != null; i++) {
                    gameno += prop;
                }
                String no = app.getAppProperty("PUBLISHERNO");
                String key = app.getAppProperty("PUBLISHERKEY");
                String type = app.getAppProperty("APPTYPE");
                
                // Without an APPTYPE property saveState is 0; verifyKey also sets 0 when type is
                // null.
                if (type == null) {
                    saveState = 0;
                }
                
                // String concatenation turns a missing PUBLISHERNO into the text "null", so pubid
                // is never null here.
                verifyKey(gameno+no, key, type);
                if (saveState == -1) {
                    saveState = 0;
                }
            }
        } else if (System.currentTimeMillis() - startTime > 1500) {
            GameEngine.openMenu(0);
            game.playSound(8);
        } else if (!creditsShown) {
            int keyStates = GameEngine.getKeyStates();
            // The contact line appears only when the key bits equal exactly 4096, that is that bit
            // pressed alone.
            if (keyStates == 4096) {
                creditsShown = true;
                GameEngine.drawText(g, "contact@games.example", 
                        64, 157, 2, 33);
                GameEngine.clearKeyStates(); 
            }
        }
    } // end of paintSplash()

    /**
     * Saves a string into Record Store.
     * @param String that holds the name of the record.
     * @param String that holds the actual string to be saved.
     */
    private static void writeRecord(String record, String value) {
        // Saves one string per named store, kept as record 1 in DataOutput UTF form.
        RecordStore rs = null;
        ByteArrayOutputStream baos = null;
        DataOutputStream dos = null;
        try {
            // The store is named after the setting and is created if it does not exist.
            rs = RecordStore.openRecordStore(record, true);
            baos = new ByteArrayOutputStream();
            dos = new DataOutputStream(baos);
            dos.writeUTF(value);
            byte[] b = baos.toByteArray();
            // The first write adds record 1 and later writes overwrite it; only this method adds
            // records.
            if (rs.getNumRecords() == 0) {
                rs.addRecord(b, 0, b.length);
            } else {
                rs.setRecord(1, b, 0, b.length);
            }
        } catch (IOException iOException) {
        } catch (RecordStoreException rse) {
        } finally {
            if (dos != null) {
                try {
                    dos.close();
                } catch (IOException ex) {}
            }
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException ex) {}
            }
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (RecordStoreException ex) {}
            }
        }
    } // end of writeRecord()
    
    /**
     * Reads a string from Record Store.
     * @param String that holds the name of the record.
     * @return String that holds the actual string that is read.
     */
    public static String readRecord(String record) {
        // Returns "" when the store does not exist or cannot be read; callers treat "" as "not
        // set".
        String value = "";
        RecordStore rs = null;
        ByteArrayInputStream bais = null;
        DataInputStream dis = null;
        try {
            // Opening with create false makes a missing store throw, which is caught below, so ""
            // is returned.
            rs = RecordStore.openRecordStore(record, false);
            byte[] b = rs.getRecord(1);
            bais = new ByteArrayInputStream(b);
            dis = new DataInputStream(bais);
            value = dis.readUTF();
        } catch (IOException iOException) {
        } catch (RecordStoreException rse) {
        } finally {
            if (dis != null) {
                try {
                    dis.close();
                } catch (IOException ex) {}
            }
            if (bais != null) {
                try {
                    bais.close();
                } catch (IOException ex) {}
            }
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (RecordStoreException ex) {}
            }
        }
        return value;
    } // end of readRecord()
    
    /**
     * Runs the story and level flow one frame per call; the hundreds of state choose the phase and
     * the remainder is that phase's step counter or cursor.
     */
    public final void paintStates(Graphics g) {
        // Keys are not cleared at the start here; several transitions clear them explicitly.
        int keyStates = GameEngine.getKeyStates();
        
        // Strips the step: state 245 gives 245 - 45 = 200.
        switch (state-(state%100)) {
            // Any phase without a case (0, 1000 and others) reloads maxLevel from the level store
            // and restarts at the chapter list, state 100.
            default:
                if (readRecord("level").compareTo("")==0) {
                    GameEngine.maxLevel = 0;
                } else {
                    try {
                        GameEngine.maxLevel = 
                            Integer.parseInt(readRecord("level"));
                    } catch (Exception e) {
                        System.out.println("level okumada hata:"+e);
                        GameEngine.maxLevel = 0;
                    }
                }
                state=100;
                break;
            
            case 100:
                // Step 0 builds the chapter list; later steps hold the cursor as state % 100 - 1,
                // the index in lines of the highlighted row.
                if (state%100==0) {
                    if (readRecord("level").compareTo("")==0) {
                        GameEngine.maxLevel = 0;
                    } else {
                        try {
                            GameEngine.maxLevel = Integer.parseInt(
                                    readRecord("level"));
                        } catch (Exception e) {
                            System.out.println(
                                    "level okumada hata:"+e);
                            GameEngine.maxLevel = 0;
                        }
                    } // level'in başlangıç numarası
                    
                    // Chapter titles, one per level, from key 500.
                    String[] text = getStoryText(500);
                    
                    Vector ders_s = new Vector();
                    // Shows only unlocked chapters: maxLevel 1 lists titles 0 and 1.
                    for (int il = 0; il < text.length 
                        && il < (GameEngine.maxLevel + 1); il++) {
                            String[] dersi_s = wrapText(
                                text[il], 70, 0);
                        for (int id = 0; id < dersi_s.length; id++) {
                            if (dersi_s[id]!="") {
                                ders_s.addElement(dersi_s[id]);
                            }
                        }
                        // A blank row after each chapter; the cursor logic below finds chapter
                        // boundaries by these blanks.
                        ders_s.addElement("");
                    } //text'in yazılımı
                    lines = new String[ders_s.size()];
                    ders_s.copyInto(lines);
                    // State 101 puts the cursor on row 0.
                    state++; //sonraki pozisyon
                } else {   
                    // Bit 4 or 2 moves to the first row of the previous chapter by scanning back
                    // for the second blank row from the cursor.
                    if ((keyStates & 4) != 0
                            || (keyStates & 2) != 0) {
                        // On the first row (state 101) there is nothing to go back to.
                        if (state % 100 > 1) {
                            boolean  indez = false;
                            int count = 0;
                            // Rows [T0, "", T1, "", T2, ""] with the cursor on T2 (state 105): row
                            // 3 is the first blank, row 1 the second, so state becomes 103 with
                            // the cursor on T1.
                            for (int i=(state % 100) - 1; i>0; i--) {
                                if (lines[i].equals("")) {
                                    if (count != 0) {
                                        state=102+i;
                                        indez = true;
                                        break;
                                    }
                                    count=1;
                                }
                            }
                            // With fewer than two blanks behind the cursor it goes to row 0 (state
                            // 101).
                            if(!indez) {
                                state=101;
                            }
                        }
                    }
                    else if ((keyStates & 0x20) != 0
                            || (keyStates & 0x40) != 0) {
                        int previousState = state;
                        
                        int i = state % 100;
                        
                        // From state 101 the scan starts at row 1; it is blank and not the last
                        // row, so state becomes 103, cursor on row 2.
                        while(i < lines.length) {
                            if (lines[i].equals("")) {
                                if (i - 1 != lines.length - 1) {
                                    state=102+i;
                                }
                                break;
                            }
                            i++;
                        }
                        // On the last chapter the scan would set state 107 with 6 rows; 7 > 5, so
                        // state goes back to where it was.
                        if ((state % 100) > lines.length - 1) {
                            state = previousState;
                        }
                    }
                    else if ((keyStates & 0x100) != 0
                          || (keyStates & 0x200) != 0) {
                        // Counts blank rows above the cursor, which is the zero-based chapter
                        // number: a cursor on row 2 has one blank above it, giving chapter 1.
                        int selection = 0;
                        for(int i = 0;
                        i < lines.length && i < ((state % 100)-1); 
                        i++) {
                            if(lines[i].equals(""))
                                selection++;
                        }
                        // Phase 200 with the chapter in the step starts that level; returning
                        // skips this frame's drawing.
                        state = 200+selection;
                        return;
                    
                    }
                    else if ((keyStates & 0x400) != 0) {
                        // Bit 0x400 leaves for the main menu.
                        GameEngine.gameState=1300;
                        return;
                    }
                    // paintBorder needs tiles.
                    if (tiles == null) {
                        loadTiles();
                    }
                    paintBorder(g);
                    // Page of the cursor: row 7 is on page 7 / 6 = 1, so rows 6 to 11 are drawn.
                    int pIndex = ((state % 100) - 1) / 6;
                    for (int i = pIndex * 6; i < (pIndex + 1) * 6; i++) {
                        if (i < lines.length) {
                            // The "<>" marker sits 5 pixels left of the highlighted row's left
                            // edge, which is found from the centred text's width.
                            if((state % 100) - 1 == i) { 
                                GameEngine.drawText(g, "<>", 64-
                                        (GameEngine.textWidth(lines[i], 1)/2)-5, 
                                        30 + (i - pIndex * 6) * 13, 
                                        0xffffffff, 24);
                            }
                            GameEngine.drawText(g, lines[i], 64, 30 + 
                                (i - pIndex * 6) * 13, 
                                1, 17);
                        }
                    }
                    // Page hints: ">" on the first page, "<" on the last, "<>" between, and none
                    // when everything fits on one page.
                    if (pIndex == 0 && lines.length > 6) { 
                        GameEngine.drawText(g, " >", 64, 149, 1, 33);
                    } else if ((pIndex + 1) * 6 >= lines.length && 
                            lines.length > 6) {
                        GameEngine.drawText(g, "< ", 64, 149, 1, 33);
                    } else if (lines.length > 6) {
                        GameEngine.drawText(g, "<>", 64, 149, 1, 33);
                    }
                    GameEngine.drawText(g, "Select", 4, 149, 1, 36);
                    GameEngine.drawText(g, "Back", 124, 149, 1, 40);
                }
                break;
            // One frame that sets up a level: draws the first page of its intro and switches to
            // the loading phase.
            case 200:
                if (tiles == null) {
                    loadTiles();
                }
                g.drawImage(tiles, 0, 0, Graphics.TOP|Graphics.LEFT);
                paintBorder(g);
                // The step is the zero-based level to load.
                GameEngine.currentLevel=(state%100);
                state=300;
                // Reaching a level beyond maxLevel saves it, so the chapter list shows it next
                // time.
                if (GameEngine.currentLevel > GameEngine.maxLevel) {
                    writeRecord("level", ""+GameEngine.currentLevel);
                }
                // Intro text for the level is joined and rewrapped at 76 pixels.
                lines = wrapLines(getStoryText(200+GameEngine.currentLevel), 76, 0);
                int pgIndex = 0;
                for(int i = 0; i < 6; i++) {
                        if(i < lines.length)
                            GameEngine.drawText(g, lines[i], 64, 30+pgIndex * 13, 
                                1, 17);
                        pgIndex++;
                }
                if(lines.length > 6)
                GameEngine.drawText(g, " >", 64, 149, 
                    1, 33);
                break;
            // Loading phase: each frame draws a progress bar and calls loadLevelStep with the next
            // step, starting from 0.
            case 300:
                int level=state%100;
                g.setColor(0xFFFFFF);
                g.drawLine(0, 157, 128, 157);
                // Bar width is step * 128 / 14, so step 7 fills 64 pixels, half the width.
                g.fillRect(0,157,level*128/14,3);
                state++;
                game.loadLevelStep(((state%100)-1));
                break;
            
            // Level end: steps below 50 close black bars from the top and bottom; steps from 50
            // show the ending story, one page per step.
            case 400:
                if (state%100<50) {
                    // Each step adds 8 pixels to each bar; while 160 - (step - 1) * 16 is
                    // positive, that is up to step 10, the game is still painted behind them.
                    if ( 160-(((state % 100) - 1)*2*8) > 0 ) {
                        GameEngine.paintGame(g);
                        g.setColor(0);
                        g.fillRect(0, 0, 128, (state%100)*8);
                        g.fillRect(0, 160-((state%100)*8), 128, 160-((state%100)*8)+20);
                    } else {
                        // After the twelfth level the closing crawl runs instead of an ending
                        // page; the break leaves state at exactly 800.
                        if ((GameEngine.currentLevel+1)==12) {
                            state=800;
                            GameEngine.clearKeyStates();
                            break;
                        } else {
                            // 449 plus the increment below gives 450, page 0 of the ending story.
                            state=449;
                            GameEngine.clearKeyStates();
                            // The ending story for this level comes from key 300 plus the level.
                            lines = wrapLines(getStoryText(300+GameEngine.currentLevel), 76, 0); // öyküyü satır satır ayırıyoruz
                            System.currentTimeMillis();               
                            if (tiles == null) {
                                loadTiles();
                            }
                        }
                    }
                    state++;
                    break;
                } else {
                    // Page index is step - 50, so state 451 shows rows 6 to 11.
                    paintBorder(g);
                    pgIndex = 0;
                    for(int i = (state % 100 - 50) * 6; 
                    i < (state % 100 - 49) * 6; i++) {
                        if(i < lines.length)
                            GameEngine.drawText(g, lines[i], 64, 30+pgIndex * 13, 
                                1, 17); 
                        pgIndex++;
                    }
                    if(((state % 100 - 50)==0) && (lines.length > 6))
                    GameEngine.drawText(g, " >", 64, 149, 1, 33);
                    else if((((state % 100 - 50) + 1) * 6) >= 
                    lines.length && lines.length > 6)
                    GameEngine.drawText(g, "< ", 64, 149, 1, 33);
                    else if(lines.length > 6)
                    GameEngine.drawText(g, "<>", 64, 149, 
                        1, 33);
                }     
                // Bit 0x20 pages forward only while rows remain past this page; bit 4 pages back
                // down to page 0.
                if ((keyStates & 0x20) != 0) {
                    if (((state % 100 - 49) * 6) < lines.length) {
                        state++;
                    }
                } else if ((keyStates & 4) != 0) {           
                    if ((state % 100 - 50) > 0) {
                        state--;
                    }
                } else if (keyStates != 0) {         
                    // Any other key ends the page view: the main menu after the last level,
                    // otherwise phase 200 for the next level.
                    if ((GameEngine.currentLevel+1)==12) {
                        GameEngine.gameState=1300;
                        return;
                    }
                    state=200+(GameEngine.currentLevel+1);     
                    break;
                }
                break;
            // Game over, unless the level was cleared by a living player, in which case it goes to
            // the level-end phase.
            case 500:
                if ( (GameEngine.levelCleared) && !GameEngine.isPlayerDead() ) {
                    state=400;
                    break;
                }
                GameEngine.paintGame(g);
                // Starts the "Game Over" text whenever the engine reports that its animated text
                // has finished.
                if (!GameEngine.textFinished) {
                    GameEngine.showAnimatedText("Game Over", 64, 50,
                        0xffffffff, 0xffffffff,
                        5000, Graphics.TOP|Graphics.HCENTER);
                }
                g.setColor(0);
                g.fillRect(0, 142, 128, 18);
                g.setColor(0xFFFFFF);
                g.drawLine(0, 142, 128, 142);
                GameEngine.drawText(g, "Again", 3, 157, 1, 36);
                GameEngine.drawText(g, "Main Menu", 125, 157, 1, 40);
                
                // Bit 0x200 (the left "Again" label) restarts the current level through phase 200;
                // bit 0x400 (the right "Main Menu" label) leaves.
                if ( (keyStates & 0x200) != 0) {
                    state=200+GameEngine.currentLevel;   
                } else if ((keyStates & 0x400) != 0) {
                    GameEngine.gameState=1300;
                    return;
                }
                break;
            // Level intro before play: step 0 loads the text, steps 1 to 19 show pages, and steps
            // from 20 open black bars onto the game.
            case 600:
                // Loads the intro and returns at once, so the first page is drawn on the next
                // call.
                if (state%100==0) {
                    lines = wrapLines(getStoryText(200+GameEngine.currentLevel), 76, 0); // şu anki levelin hikâyesini satır satır ayırıyoruz
                    state++;
                    GameEngine.clearKeyStates();
                    System.currentTimeMillis();               
                    if (tiles == null) {
                        loadTiles();
                    }
                    return;
                }
                
                // Page index is step - 1; step 601 shows rows 0 to 5.
                if (state%100<20) {
                    paintBorder(g); // resme çerçeve çekiliyor
                    pgIndex = 0;
                    for(int i = ((state % 100) - 1) * 6; 
                        i < (state % 100) * 6; i++) {
                        if(i < lines.length)
                            GameEngine.drawText(g, 
                                lines[i], 
                                64, 30+pgIndex * 13, 
                                1, 17); // hikâyenin bir kısmı ekrana yazılıyor
                        pgIndex++;
                    }
                    if(((state % 100) - 1 == 0) && lines.length > 6) 
                    GameEngine.drawText(g, " >", 64, 149, 
                        1, 33);
                    else if(((((state % 100) - 1) + 1) * 6) >= lines.length 
                        && lines.length > 6)
                    GameEngine.drawText(g, "< ", 64, 149, 
                        1, 33);
                    else if(lines.length > 6)
                    GameEngine.drawText(g, "<>", 64, 149, 
                        1, 33);
                    
                    g.setColor(0xFFFFFF);
                    g.fillRect(0, 157, 128, 3);
                    
                    // Bit 0x20 pages forward while rows remain, bit 4 back to the first page, and
                    // any other key jumps 20 steps into the opening bars with sound 12.
                    if ((keyStates & 0x20) != 0) { 
                        if ((state % 100) * 6 < lines.length) {
                            state++;
                        }
                    } else if ((keyStates & 4) != 0) { 
                        if ((state % 100) - 1 > 0) {
                            state--;
                        }
                    } else if (keyStates != 0) {
                        state = 20+state; 
                        game.playSound(12);
                        break;
                    }
                } else {
                    // black bars open towards the edges
                    GameEngine.paintGame(g);
                    // With s = step - 20: at s = 0 the bars meet at y 72 and cover the screen; at
                    // s = 5 the top bar ends at 32 and the bottom starts at 112, leaving 80 pixels
                    // open; once 160 - s * 16 is no longer positive (s = 10) the level starts.
                    if ( (160-(((state % 100) - 20)*2*8)) > 0 ) {
                        g.setColor(0);
                        g.fillRect(0, 0, 128, 80-(((state % 100) - 20+1)*8));
                        g.fillRect(0, 80+(((state % 100) -20-1)*8), 128, 160-(((state % 100) - 20)*8));
                    } else {
                        // Drops the intro text and resets the engine's stage counters before
                        // starting the level with gameState 1200.
                        lines=null;
                        GameEngine.gameState=1200;
                        GameEngine.stageTicks=0;
                        GameEngine.stageCounter = 0;
                        GameEngine.setPhase(0);
                        GameEngine.initLevel();
                        // state ends at 1 after the increment below, which on a later paintStates
                        // call falls into the default case.
                        state = 0;
                        GameEngine.textFinished = false;
                        GameEngine.startLevel();
                        GameEngine.clearKeyStates();
                    }
                    state++;
                }
                break;                    
            // Alternate loading phase: step 0 paints the game with an empty bar and sets
            // GameEngine.loading; later steps grow the bar and call loadLevelStep.
            case 700:
                if (state%100==0) {
                    GameEngine.paintGame(g);
                    g.setColor(0);
                    g.fillRect(0,157,128,3);
                    g.setColor(0xFFFFFF);
                    g.drawLine(0, 157, 128, 157);
                    state++;
                    GameEngine.loading = true;
                } else {
                    level=state%100;
                    g.setColor(0xFFFFFF);
                    g.fillRect(0, 157, (level-1)*128/14, 3);
                    state++;
                    // The step passed is two behind state, so state 701 becomes 702 and loads step
                    // 0.
                    game.loadLevelStep(((state%100)-2));
                    if (state==600) {
                        GameEngine.gameState=400;   
                        break;
                    }
                }
                break;
            // Closing crawl; its steps can pass 100, so phase 900 runs the same code.
            case 800: // Ending Scene
            case 900:
                int tm = state-800;
                if (tm==0) {
                    g.setColor(0);
                    g.fillRect(0,0,128,160);
                    
                    String[] text = getStoryText(400);
                    // The epilogue is joined and rewrapped at 118 pixels using mode 1 for
                    // measuring.
                    lines = wrapLines(text, 118, 1);
                    scrollOffset = 0;
                    state++;
                    GameEngine.clearKeyStates();
                } else {
                    g.setColor(0);
                    g.fillRect(0,0,128,160);
                    
                    // Draws 13 rows 15 pixels apart; row i shows lines[tm - 14 + i], so at tm 2
                    // the first line shows only in the bottom row, starting at y 170 -
                    // scrollOffset, and moves up.
                    int index = (tm - 1) - 13;
                    for(int i = 0; i < 13; i++) {    
                        index = ((tm - 1) + i) - 13;
                        if(index >= 0 && index < lines.length) {
                            GameEngine.drawText(g, lines[index], 
                            64, 
                            -10 + i*15 - scrollOffset, 
                            Graphics.HCENTER, // alt satırdan gelmeye devam ediyor
                            17);
                        } else if(lines.length < index && i == 0) {
                            state = 1200;
                            return;
                        }
                    }
                    // One pixel up per frame; after 15 frames the offset resets and tm advances,
                    // moving the text up by one whole row.
                    scrollOffset++;
                    if (scrollOffset > 14) {
                        scrollOffset = 0;
                        state++;
                    }
                }
                
                break;
            // Black pause before the main menu: roll runs 0, 1, 2 and so on, and on the call where
            // it reaches 9, the tenth call, gameState becomes 1300.
            case 1200: // black screen before the main menu
                g.setColor(0);
                g.fillRect(0,0,128,160);
                int roll = state%100;
                state++;
                if(roll > 8) {
                    GameEngine.gameState = 1300;
                    break;
                }
                break;
        }
    }
    
    /**
     * Draws a framed parchment from a horizontal strip of 16x16 cells: each clip is one screen
     * cell, and the image is offset so the wanted cell falls in it; the strip column shown equals
     * clip x minus image x.
     */
    private void paintBorder(Graphics g) {
        // Fills the background first, so nothing from the previous frame shows through the cells.
        g.setColor(0x121e32);
        g.fillRect(0, 0, 128, 160);
        
        // Top and bottom left corners show strip column 0.
        g.setClip(0,5,16,16);
        g.drawImage(tiles, 0,5,
                Graphics.TOP | Graphics.LEFT);
        g.setClip(0,136,16,16);
        g.drawImage(tiles, 0,136, 
                Graphics.TOP | Graphics.LEFT);   
        // Right corners show column 112 - 80 = 32.
        g.setClip(112,5,16,16);
        g.drawImage(tiles, 80,5, 
                Graphics.TOP | Graphics.LEFT);   
        g.setClip(112,136,16,16);
        g.drawImage(tiles, 80,136, 
                Graphics.TOP | Graphics.LEFT); 
        
        // Top and bottom edges from x 16 to 96 show column 16, since (16 + i * 16) - i * 16 = 16.
        for(int i=0; i<6; i++)
        {
                g.setClip(16+i*16,5,16,16);
                g.drawImage(tiles, 0+i*16,5, 
                        Graphics.TOP | Graphics.LEFT);         
                g.setClip(16+i*16,136,16,16);
                g.drawImage(tiles, 0+i*16,136, 
                        Graphics.TOP | Graphics.LEFT);         
        }
        
        g.setClip(96,5,16,16);
        g.drawImage(tiles, 80,5, 
                Graphics.TOP | Graphics.LEFT);
        g.setClip(96,136,16,16);
        g.drawImage(tiles, 80,136, 
                Graphics.TOP | Graphics.LEFT);
        
        // Interior 6x6 cells from y 37 show column 112, since (16 + u * 16) - (-96 + u * 16) =
        // 112.
        for(int i=0;i<6;i++) {
            for(int u=0;u<6;u++) {
                g.setClip(16+u*16,37+i*16,16,16);  
                g.drawImage(tiles, -96+u*16,37+i*16, 
                        Graphics.TOP | Graphics.LEFT);
            }       
        }
        
        // Left side cells show column 96 and right side cells column 112 + 64 = 176.
        for(int i=0;i<6;i++) {
            g.setClip(0,37+i*16,16,16);  
            g.drawImage(tiles, -96,37+i*16,  
                    Graphics.TOP | Graphics.LEFT);
            g.setClip(112,37+i*16,16,16);  
            g.drawImage(tiles, -64,37+i*16, 
                    Graphics.TOP | Graphics.LEFT);
        }
        
        // Second row from the top shows column 48 at the left; the row at y 120 shows column 192.
        g.setClip(0,21,16,16);  
        g.drawImage(tiles, -48,21, 
                Graphics.TOP | Graphics.LEFT);
        g.setClip(0,120,16,16);  
        g.drawImage(tiles, -192,120, 
                Graphics.TOP | Graphics.LEFT);
        
        // Across those two rows, the y 21 row shows column 64 and the y 120 row column 208 from x
        // 16 to 112.
        for(int i=0; i<7; i++)
        {   g.setClip(16+i*16,21,16,16);  
            g.drawImage(tiles, -48+i*16,21, 
                Graphics.TOP | Graphics.LEFT);   
            g.setClip(16+i*16,120,16,16);  
            g.drawImage(tiles, -192+i*16,120,
                Graphics.TOP | Graphics.LEFT);  
        }     
        // Right ends of those rows show columns 80 and 224; drawn last, they cover the loop's cell
        // at x 112.
        g.setClip(112,21,16,16);  
        g.drawImage(tiles, 32,21, 
                Graphics.TOP | Graphics.LEFT);
        g.setClip(112,120,16,16);  
        g.drawImage(tiles, -112,120, 
                Graphics.TOP | Graphics.LEFT);
        // The clip is reset to the full 128x160 screen, or later drawing would be cut to the last
        // cell.
        g.setClip(0,0,128,160);
        
    }
    
    /**
     * Loads the border strip through the engine; paintBorder draws from it.
     */
    private void loadTiles() {
        tiles = GameEngine.loadResourceImage("/parsomen_blok.png");
    }
    
    
    /**
     * Returns text for a key whose hundreds pick a group and whose remainder picks an entry: 0
     * controls, 100 about, 200 level intro, 300 level ending, 400 epilogue, 500 chapter titles,
     * 600 credits.
     */
    private static String[] getStoryText(int key) {
        // Key 305 gives base 300 and entry 5.
        int base = key - key % 100;
        if (base == 0) {
            // control tips
            return new String[] {"",
                    "4 to move left,", "6 to move right",
                    "2 to jump","or climbing,", "8 to climb down",       
                    "5 fire", "# to defence", "GAME B to change", 
                    "arm.", "GAME A menu"};
        } else if (base == 100) {
            // about
            return new String[] {"", "Troy",
                        "", "EXAMPLE STUDIO", "", "All RIGHTS", "RESERVED", 
                        "", "STUDIO.EXAMPLE"};
        } else if (base == 300) {
            // ending of phase
            switch (key%100) {
                case 0:
                    return new String[] {"Thanks to the celebrations, Paris manages",
                        "to pass the drunk guardians without",
                        "attracting attention.."};
                    
                case 1:
                    return new String[] {"After reaching to Helen's room,",
                        "Paris persuades Helen to go to",
                        "Troy with him."};
                    
                case 2:
                    return new String[] {"Paris realizes that he had made",
                        "a mistake. Because the guardians",
                        "are such drunk that they can not",
                        "discriminate enemies with friends,",
                        "so they also attack to Helen..."};
                case 3:
                    return new String[] {"At last, Paris and Helen manage to escape",
                        "from the palace, and early in the morning",
                        "they set sail to Troy. When Hector learns",
                        "this, he gets anrgy with his brother.",
                        "However, there is nothing to do more than",
                        "to accept the situation, because he now has",
                        "to protect his brother from Menelaus' wrath."};
                case 4:
                    return new String[] {"Achilles and Myrmidons on his command",
                        "invade the Temple Of Apollo and plunder",
                        "it. In the temple, they find Priam's",
                        "niece, Briseis, and capture her..."};
                    
                case 5:
                    return new String[] {"Menelaus overcomes Paris. Hector is in",
                        "time for saving his brother's life, just",
                        "almost Menelaus would kill kim. But Hector",
                        "prevents Menelaus from doing the mortal",
                        "attack, and kills him.. This event triggers",
                        "the war.. The Grecian forces have to retreat",
                        "with many losses. Agamemnon realizes the",
                        "importance of Achilles in his side and sees",
                        "the cost of his abcense. So, for recovering",
                        "his fault he gives Briseis back to him. But",
                        "Achilles still does not want to join the war.."};
                    
                case 6:
                    return new String[] {"Achilles' cousin Patroclus, who is angry with",
                        "Achilles that he insists on not to join the war,",
                        "wears Achilles' armour and breaks into the battle.",
                        "Amongst the noises of swords and clamours, he faces",
                        "Hector. They fight, and Patroclus loses. Hector",
                        "supposes that his opponent is Achilles. However,",
                        "he does not learn the truth until the end of the fight..."};
                    
                case 7:
                    return new String[] {"After the mercilessley fight, Achilles ties",
                        "Hector's dead body to the back of his carriage",
                        "and drives.. At the same night, the king Priam",
                        "secretly comes to Achilles' tent and entreats",
                        "for taking his son's body back. Achilles",
                        "accepts his wish, and gives both Hector's",
                        "dead body and Briseis, his love, to Priam.",
                        "Also, he announces truce for a while..."};
                    
                case 8:
                    return new String[] {"Oddysseus and his men, who have got out",
                        "from The Trojan Horse, start to kill the",
                        "guardians who are sleeping with the",
                        "blindness of victory.."};
                    
                case 9:
                    return new String[] {"With the signal The Greek Army surge",
                        "into Troy, destroying the city and",
                        "murdering the people.."};
                    
                case 10:
                    return new String[] {"Achilles saves Briseis just at",
                        "the moment almost Grecians were killing her.."};
                    
                case 11:
                    return new String[] {"Achilles, who has saved Briseis' life,",
                        "is been misunderstood by Paris, and is",
                        "shot by his arrow from his heel. Paris",
                        "takes Briseis with him, leaving the burning",
                        "city... In the end, one more hero becomes a",
                        "part of the history, epically. So is Troy,",
                        "the whole city.."};
            }
        } else if (base == 400) {
            // epilogue
            return new String[] {"Homeros is a Grecian minstrel who is",
                        "assumed to have lived at the time of",
                        "The Trojan War. However, by looking",
                        "through his language and description",
                        "manner it is seen that he had lived at",
                        "the 8th or the 9nth century BC, probably",
                        "in Smyrna (Izmir). According to an other",
                        "rumour, he was blind. But the liveliness",
                        "in his epic poems points that he was",
                        "capable of seeing someday.."};
        } else if (base == 500) {
            // chapter titles
            return new String[] {
                    "I-Paris\ufffds Love",
                    "II-Stranger in Sparta",
                    "III-Lovers escape from Sparta",
                    "IV-Last scene of escaping",
                    "V-Trojan's shore",
                    "VI-Duel in Trojan's gate",
                    "VII-Attack of Trojan",
                    "VIII-Hero falls down",
                    "IX-The Trojan Horse",
                    "X-Signal to army for attacking",
                    "XI-Look for Briseis",
                    "XII-End of The Legend"};
        } else if (base == 600) {
            // closing credits
            String[] credits = new String[3];
            // Only credit entries 0 to 2 exist; any other 600 key reaches the level-intro switch
            // below.
            switch (key % 100) {
                case 0:
                    credits[0] = "";
                    credits[1] = "Graphics";
                    credits[2] = "Alex Sample";
                    return credits;
                case 1:
                    credits[0] = "";
                    credits[1] = "Musics";
                    credits[2] = "Sam Sample";
                    return credits;
                case 2:
                    credits[0] = "";
                    credits[1] = "Programming";
                    credits[2] = "Kim Sample";
                    return credits;
            }
        }
        // Level intros cover entries 0 to 11; a 600 key with entry 5 also gets the intro for level
        // 5.
        if (base == 200 || base == 600) {
            // level introductions; credit keys without an entry end up here too
            switch (key%100) {
                case 0:
                    return new String[]{"The King Of Sparta, Menelaus, who",
                        "has been fighting against Troy, at", 
                        "last decides to make peace with", 
                        "Trojans. He invites the two princes", 
                        "of Troy, Hector and Paris, to his", 
                        "palace. With the cheer of the peace,",
                        "celebrations lasts for days and days.", 
                        "At this visit, Paris falls in love", 
                        "with Helen, who is the wife of Menelaus.", 
                        "At the night of leaving Sparta, he decides", 
                        "to take Helen with him... But firstly, he", 
                        "has to pass the guardians to reach Helen's room..."};
                case 1:
                    return new String[]{"The shortest way to Helen's room",
                        "is being strongly guarded. So, Paris",
                        "decides to take a tangled route",
                        "inside the palace..."};
                case 2:
                    return new String[]{"Paris, is still on the way to",
                        "take Helen. But the palace gets",
                        "aware that something goes wrong!",
                        "He realizes that he can not go back",
                        "along the way he has come. He has",
                        "to swerve to other halls of the",
                        "Sparta palace..."};
                case 3:
                    return new String[] {"Now the lovers have to pass a",
                        "strongly guarded place for",
                        "escaping from the palace!..."};
                case 4:
                    return new String[]{"After his wife's desertion, Menelaus",
                        "wants revenge. So, he goes to his",
                        "brother, Agamemnon, who is the king",
                        "of Greece. Agamemnon already had the",
                        "dream of occupying Troy. He perceives",
                        "this incident as a chance. In a short",
                        "time he prepares his armies and takes",
                        "kings of many countries, and Achilles,",
                        "who is the greatest warrior of Greece,",
                        "with him.. Achilles is also the one who",
                        "started the war when he reached to the",
                        "shores of Troy before the arrival of",
                        "Agamemnon armies.."};
                case 5:
                    return new String[]{"Agamemnon seizes Briseis, who is the",
                        "captive of Achilles. Because of this,",
                        "Achilles gets annoyed and he rejects",
                        "himself from the great war. The following",
                        "day, with the absence of Achilles and",
                        "Myrmidons, The Greek Army arrives at the",
                        "fronts of The Trojan Castle. At this time,",
                        "Paris wants to end the war before it starts.",
                        "He offers a duel to Menelaus. So, this will",
                        "be a chance for Menelaus to take his revenge.."};
                case 6:
                    return new String[]{"Though Hector's disapproval, Priam,",
                        "the king of Troy, decides to make a",
                        "counteroffensive. And the fight starts",
                        "with the rise of the sun.. Hector aims",
                        "to kill Achilles..."};
                case 7:
                    return new String[]{"Achilles grows an indefinable anger",
                        "and hate because of his cousins death.",
                        "After the funeral ceremony, Achilles goes",
                        "to The Trojan Castle alonely and",
                        "challenges Hector..."};
                case 8:
                    return new String[]{"Odysseus realizes that Agamemnon will not",
                        "hesitate to use up all of the Grecian",
                        "forces if he needed. So, he has a wooden",
                        "horse built up. He puts it in front of the",
                        "gate of Troy and anchors to another seaport.",
                        "Priam thinks that the enemy has retreated",
                        "and the horse is a gift. Though the disapproval",
                        "of Paris, his son, he takes the horse inside",
                        "the city. But, inside the horse, there are",
                        "King Odysseus and his soldiers who are waiting",
                        "to carry out his ingenious plan..."};
                case 9:
                    return new String[] {"While his soldiers are forcing the gates of",
                        "the city, Odysseus climbs up to the tower",
                        "to command his army."};
                case 10:
                    return new String[] {"Achilles, who was also inside the horse,",
                        "begins to act to save Briseis, his love,",
                        "from the destiny of the city.."};
                case 11:
                    return new String[] {"Achilles, with Briseis near him, is trying",
                        "to get out of Troy, which is having its",
                        "last hours.."};                 
            }
        }
        // Any key with no entry gets a level label: key 312 gives "level 13".
        return new String[] {"level "+(key%100+1)};
    }

    /**
     * Checks the publisher number, publisher key and app type and sets
     * saveState to 1 or 2 by the matching app type, or to 0 if none matches.
     * @param Publisher ID
     * @param Publisher Key
     */
    private static void verifyKey(String pubid, String pubkey, String type) {
        // pubkey must be 16 characters; its even positions 0, 2 through 14 must equal the same
        // positions of encodeChecksum(pubid), which are the checksum's hex digits, while the odd
        // positions are random and not compared.
        if (pubid != null && pubkey != null && type != null) {
            // Any other key length fails at once with saveState 0.
            if (pubkey.length() != 16) {
                saveState = 0;
                return;
            }
            String encTemp;
            String kFactor = ""; // pubkey factor
            String fFactor = ""; // factor from the checksum
            encTemp = encodeChecksum(pubid);
            // i advances by 2 per pass, taking positions 0, 2, 4 through 14, eight characters in
            // all.
            for (int i = 0; i < 15; i++, i++) {
                kFactor += pubkey.charAt(i);
                fFactor += encTemp.charAt(i);
            }
            if (!fFactor.equals(kFactor)) {
                saveState = 0;
                return;
            }
            
            kFactor = "";
            fFactor = "";
            // pubid + 1 appends the character "1"; a type matching that checksum gives saveState
            // 1, and one matching pubid + "2" gives 2.
            encTemp = encodeChecksum(pubid+1);
            for (int i = 0; i < 15; i++, i++) {
                // type needs at least 15 characters, or charAt throws
                // StringIndexOutOfBoundsException.
                kFactor += type.charAt(i);
                fFactor += encTemp.charAt(i);
            }
            if (kFactor.equals(fFactor)) {
                saveState = 1;
                return;
            } else {
                kFactor = "";
                fFactor = "";
                encTemp = encodeChecksum(pubid+2);
                for (int i = 0; i < 15; i++, i++) {
                    kFactor += type.charAt(i);
                    fFactor += encTemp.charAt(i);
                }
                if (kFactor.equals(fFactor)) {
                    saveState = 2;
                    return;
                } else {
                    saveState = 0;
                    return;
                }
            }
        }
        // Any null argument gives saveState 0.
        saveState = 0;
    }
    
    /**
     * Encodes the CRC32 of the input string as hex digits, each followed
     * by a random hex digit.
     * @param String whose checksum is being estimated.
     * @return Checksum String.
     */
    private static String encodeChecksum(String str) {
        // Builds a 16-character string: the eight hex digits of a table-driven CRC over the
        // string's bytes, each followed by one random hex digit.
        int crc = 0;
        int nn = 0;
        int pos = 0;
        int a = 0; 
        int b = 0;
        String checksum = "";
        int table[] = new int[0x100];
        // Builds the 256-entry table by shifting each byte value eight times and XORing with the
        // reflected CRC-32 polynomial whenever the low bit is 1.
        for (int i = 0; i < 0x100; i++) {
            table[i] = i;
            nn = 8;
            while (--nn >= 0) {
                table[i] = (table[i] & 1) != 0 
                        ? (0xedb88320 ^ (table[i] >>> 1)) 
                        : table[i] >>> 1;
            }
        }

        // Bytes come from the platform's default encoding.
        byte[] data = str.getBytes();
        int len = data.length;
        // Byte-wise update from a start value of 0 with no final inversion: the low byte of crc
        // XOR the input selects a table entry, which is XORed into crc shifted right by 8.
        while (--len >= 0) {
            a = data[pos++] & 0xff;
            b = (crc ^ a) & 0xff;
            crc = crc >>> 8;
            crc = (table[b]) ^ crc;
        }
        // converting crc int to string value
        crc = (0xFFFFFFFF & crc);
        // A negative value is negated so toString gives digits without a minus sign.
        if (crc < 0) {
            crc *= -1;
        }
        
        Random rnd = new Random();
        String strCrc = Integer.toString(crc, 
            0x10).toUpperCase();
        
        // Short hex strings are padded with the character "1": "3FA2" becomes "3FA21111".
        while (strCrc.length() < 8) {
            strCrc += 1;
        }
        
        char ch;
        String tmp1,tmp2;
        // Even positions hold the uppercase CRC digits and odd positions a lowercase random digit
        // from 0 to f, so only even positions are the same on every call.
        for (int i = 0; i < 8; i++) {
            // nextInt() % 16 lies between -15 and 15; the sign is dropped below.
            a = rnd.nextInt() % 0x10;
            if (a < 0) {
                a *= -1;
            }
            tmp1 = Integer.toString(a, 0x10);
            ch = strCrc.charAt(i);
            tmp2 = ch + tmp1;
            checksum += tmp2;
        }
        return checksum;
    } // end of encodeChecksum()
    
    /**
     * Trims each input line, joins them with single spaces and rewraps the whole text, so the
     * original line breaks are not kept; null input gives one empty row.
     */
    private String[] wrapLines(String[] input, int scrWidth, int wrapMode) {
        if (input == null) {
            return wrapText(" ", scrWidth, wrapMode);
        }
        
        String result = "";
        for (int i = 0; i < input.length; i++) {
            result += input[i].trim() + " ";
        }
        return wrapText(result, scrWidth, wrapMode);
    }
    
    /**
     * Greedy word wrap measured with GameEngine.textWidth using wrapMode; it returns one or more
     * rows, and text without spaces comes back as a single row.
     */
    private static String[] wrapText(String str, int scrWidth, int wrapMode) {
        if (str == null) {
            return new String[] {" "};
        }
        
        // Trimming lets the first search start at position 1 without missing a word.
        str = str.trim();
        Vector lines = new Vector();
        boolean loop = true;
        int index = 0;
        int indexLast = 0;
        String tmp, tmp2;
        
        while (loop) {
            // word
            index = str.indexOf(" ", indexLast + 1);
            if (index > 0) {
                tmp = str.substring(indexLast, index);
                boolean loop2 = true;
                indexLast = index;

                // A single word wider than scrWidth becomes a row of its own.
                if(GameEngine.textWidth(tmp, wrapMode) > scrWidth) {
                    lines.addElement(tmp.trim());
                } else {
                    // Keeps adding the next word, with its leading space, while the row still
                    // fits.
                    while(loop2) {
                        // add more words   
                        index = str.indexOf(" ", indexLast + 1);
                        if (index > 0) {
                            tmp2 = tmp + str.substring(indexLast, index);
                            // The word that overflows is not consumed; indexLast still points at
                            // its space, so the outer loop starts the next row with it.
                            if (GameEngine.textWidth(tmp2, wrapMode) > scrWidth) {
                                lines.addElement(tmp.trim());
                                loop2 = false;
                            } else {
                                tmp = tmp2;
                                indexLast = index;
                            }
                        } else {
                            // At the last word the remainder joins the row if strictly narrower
                            // than scrWidth; otherwise the row and the remainder become two rows.
                            if (GameEngine.textWidth((tmp + str.substring(indexLast, str.length())).trim(), wrapMode)
                                < scrWidth) {
                                lines.addElement((tmp + str.substring(indexLast, str.length())).trim());
                            } else {
                                lines.addElement(tmp.trim());
                                lines.addElement(str.substring(indexLast, str.length()).trim());
                            }
                            loop2 = false;
                            loop = false;
                        }
                    } //end of while
                }
            } else {
                // No later space: the rest of the text becomes the final row.
                lines.addElement(str.substring(indexLast, str.length()).trim());
                loop = false;
            }
        } // end of while
        
        if (lines.size() == 0) {
            return new String[] {" "};
        }
        
        // Copies the rows into an array sized to the number of rows collected.
        String[] linesTmp = new String[lines.size()];
        for (int count = 0; count < linesTmp.length; count++) {
            linesTmp[count] = (String)lines.elementAt(count);
        }
        return linesTmp;
    } // end of wrapText()
}
