/*
 * Shows text in a BX$TextPanel1 inside an AWT frame registered with ImageJ's WindowManager. The
 * frame has File, Edit and Font menus, plus a Results menu when it is titled "Results". The
 * constructor fills the panel and calls setUp, which wires keys, builds menus, applies the stored
 * font and picks a size and location from Prefs by title. Font size and antialiasing change live
 * through the menus and are stored only by Save Settings. On a close request, frames with the
 * peak-list, drone-list or microphone titles hand geometry and flags to outer and then dispose
 * themselves.
 */
package dalvaRex;

import ij.IJ;
import ij.ImageJ;
import ij.Menus;
import ij.Prefs;
import ij.WindowManager;
import ij.gui.GUI;
import ij.io.OpenDialog;
import ij.measure.ResultsTable;

import java.awt.AWTEvent;
import java.awt.CheckboxMenuItem;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.MenuShortcut;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class BX$PeakWindow extends Frame implements ActionListener, FocusListener, ItemListener {
    public static final String LOC_KEY = "results.loc";
    public static final String WIDTH_KEY = "results.width";
    public static final String HEIGHT_KEY = "results.height";
    public static final String LOG_LOC_KEY = "log.loc";
    public static final String LOG_WIDTH_KEY = "log.width";
    public static final String LOG_HEIGHT_KEY = "log.height";
    public static final String DEBUG_LOC_KEY = "debug.loc";
    static final String FONT_SIZE_KEY = "tw.font.size";
    static final String FONT_ANTI_KEY = "tw.font.anti";


    public String title = null;
    BX$TextPanel1 textPanel;
    MenuBar menuBar;
    int[] FONT_SIZES = {9, 10, 11, 12, 13, 14, 16, 18, 20, 24, 36, 48, 60, 72};
    /**
     * Index into FONT_SIZES, default 5 (14 points); changeFontSize keeps it within 0..13.
     */
    int fontSizeIndex = (int)Prefs.get(FONT_SIZE_KEY, 5);
    CheckboxMenuItem antiAliasItem;
            
   	final BX outer;

  	public BX$PeakWindow(BX obj, final String title, String headings, String scrollText, int width, int height) {
 
        // window title
        super(title);
        outer = obj;
    	this.title = title;
    	// The frame stays hidden while it is assembled; neither this constructor nor setUp shows
    	// it.
    	setVisible(false);
    	this.textPanel = new BX$TextPanel1( outer, title);
    	textPanel.setColumnHeadings(headings);
    	if (scrollText != null && !scrollText.equals(""))
    		textPanel.append(scrollText);
    	setUp(title, textPanel, width, height);
    }
    
    /**
     * Adds the text panel, builds the menus and sets the size and location of the window.
     * 
     * @param title          The window title.
     * @param defaultWidth   Width used when no stored size applies.
     * @param defaultHeight  Height used when no stored size applies.
     */
     private void setUp (String title, BX$TextPanel1 textPanel, int defaultWidth, int defaultHeight) {
 
        // Enabling window events lets processWindowEvent receive closing and activation events
        // without a separate WindowListener.
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);
        if (IJ.isLinux()) setBackground(ImageJ.backgroundColor);
        add("Center", textPanel);
        // Keys typed while the frame has focus go to the text panel, and keys typed in the panel
        // also go to the ImageJ main window when one exists.
        addKeyListener(textPanel);
        ImageJ imageJ = IJ.getInstance();
        if (imageJ!=null) {
            textPanel.addKeyListener(imageJ);
            if (!IJ.isMacOSX()) {
                Image img = imageJ.getIconImage();
                // A failure to set the icon is ignored; the window works without it.
                if (img!=null) try {setIconImage(img);} catch (Exception e) {}
            }
        }
        
        addFocusListener(this);
        buildMenus();
        // applyFont must follow buildMenus, because buildMenus creates antiAliasItem and applyFont
        // reads it.
        applyFont();
        WindowManager.addWindow(this);
        Point loc=null;
        int width=0, height=0;
        // "Results" and "Log" restore a stored location and size. "Debug" restores only the
        // location and takes defaultWidth and defaultHeight as its size. Any other title has no
        // stored geometry.
        if (title.equals("Results")) {
            loc = Prefs.getLocation(LOC_KEY);
            width = (int)Prefs.get(WIDTH_KEY, 0);
            height = (int)Prefs.get(HEIGHT_KEY, 0);
        } else if (title.equals("Log")) {
            loc = Prefs.getLocation(LOG_LOC_KEY);
            width = (int)Prefs.get(LOG_WIDTH_KEY, 0);
            height = (int)Prefs.get(LOG_HEIGHT_KEY, 0);
        } else if (title.equals("Debug")) {
            loc = Prefs.getLocation(DEBUG_LOC_KEY);
            width = defaultWidth;
            height = defaultHeight;
        }
        // Stored geometry is used only when every part is present, and a missing size reads as 0.
        // Example: a first "Results" window has no stored width, so it gets defaultWidth by
        // defaultHeight and is centred unless ImageJ is in debug mode.
        if (loc!=null && width>0 && height>0) {
            setSize(width, height);
            setLocation(loc);
        } else {
            setSize(defaultWidth, defaultHeight);
            if (!IJ.debugMode) GUI.center(this);
        }
        
        WindowManager.setWindow(this);   // make this the active window
		}
  
  
    void buildMenus() {
		menuBar = new MenuBar();
		if (Menus.getFontSize()!=0)
			menuBar.setFont(Menus.getFont());
			
		Menu fileMenu = new Menu("File");
		fileMenu.add(new MenuItem("Save As...", new MenuShortcut(KeyEvent.VK_S)));
		// getTitle returns the title passed to super, so these items and the Results menu appear
		// only for a frame titled "Results".
		if (getTitle().equals("Results")) {
			fileMenu.add(new MenuItem("Rename..."));
			fileMenu.add(new MenuItem("Duplicate..."));
		}
		fileMenu.addActionListener(this);
		menuBar.add(fileMenu);
		textPanel.fileMenu = fileMenu;
	
		Menu editMenu = new Menu("Edit");
		editMenu.add(new MenuItem("Cut", new MenuShortcut(KeyEvent.VK_X)));
		editMenu.add(new MenuItem("Copy", new MenuShortcut(KeyEvent.VK_C)));
		editMenu.add(new MenuItem("Clear"));
		editMenu.add(new MenuItem("Select All", new MenuShortcut(KeyEvent.VK_A)));
		editMenu.addSeparator();
		editMenu.add(new MenuItem("Find...", new MenuShortcut(KeyEvent.VK_F)));
		editMenu.add(new MenuItem("Find Next", new MenuShortcut(KeyEvent.VK_G)));
		editMenu.addActionListener(this);
		menuBar.add(editMenu);
		textPanel.editMenu = editMenu;
		
    	Menu m = new Menu("Font");
    	m.add(new MenuItem("Make Text Smaller"));
    	m.add(new MenuItem("Make Text Larger"));
        m.addSeparator();
    	// The initial antialiasing state comes from the saved preference, which defaults to on
    	// under macOS and off elsewhere.
    	antiAliasItem = new CheckboxMenuItem("Antialiased", Prefs.get(FONT_ANTI_KEY, IJ.isMacOSX()));
    	antiAliasItem.addItemListener(this);
    	m.add(antiAliasItem);
    	m.add(new MenuItem("Save Settings"));
    	m.addActionListener(this);
    	menuBar.add(m);

		if (getTitle().equals("Results")) {
			Menu m2 = new Menu("Results");
			m2.add(new MenuItem("Clear Results"));
			m2.add(new MenuItem("Summarize"));
			m2.add(new MenuItem("Distribution..."));
			m2.add(new MenuItem("Set Measurements..."));
			m2.add(new MenuItem("Options..."));
			m2.addActionListener(this);
			menuBar.add(m2);
		}
		
		setMenuBar(menuBar);
		
	}
	
	public void append(String text) {
		textPanel.append(text);
	}
	

	void applyFont() {
		// Rebuilds the panel font from the current size index and the checkbox state; runs at
		// setup and after every size or antialias change.
		textPanel.setFont(new Font("SanSerif", Font.PLAIN, FONT_SIZES[fontSizeIndex]), antiAliasItem.getState());
	}
			
	/**
	 * Returns false only when the dialog is cancelled. A read error shows a message, still returns
	 * true and leaves the titles unchanged. On success both the panel and the frame take the file
	 * name as their title.
	 */
	boolean openFile(String directory) {
		OpenDialog od = new OpenDialog("Open Text File...", directory);
		String dir = od.getDirectory();
		String name = od.getFileName();
		if (name==null)
			return false;
		String path = dir+name;
		IJ.showStatus("Opening: " + path);
		            
		try (BufferedReader r = new BufferedReader(new FileReader(path))) {
			load(r);
		}
		catch (Exception e) {
			IJ.error(e.getMessage());
			return true;
		}
		textPanel.setTitle(name);
		setTitle(name);
		IJ.showStatus("");
		return true;
	}

	public BX$TextPanel1 getTextPanel() {
		return textPanel;
	}
	
	public ResultsTable getResultsTable() {
		return textPanel!=null?textPanel.getResultsTable():null;
	}
	
    /**
     * Appends every line until readLine returns null; the caller closes the reader.
     */
    public void load(BufferedReader r) throws IOException {
        while (true) {
            String s = r.readLine();
            if (s==null) break;
            textPanel.appendLine(s);
        }
    }
	    
    /**
     * Commands are matched by label text, so renaming a Font menu item needs the same change here.
     */
    public void actionPerformed(ActionEvent e) {
        String cmd = e.getActionCommand();
        if (cmd.equals("Make Text Larger"))
            changeFontSize(true);
        else if (cmd.equals("Make Text Smaller"))
            changeFontSize(false);
        else if (cmd.equals("Save Settings"))
        	saveSettings();
    }
    
    public void processWindowEvent(WindowEvent e) {
		super.processWindowEvent(e);
		int id = e.getID();
		if (id==WindowEvent.WINDOW_CLOSING) {
       		 
       		// Titles are compared with strings from outer.language, so a frame with any other title
       		// does not react to a close request here.
       		if (title.equals(outer.language.translate("Peak list")) || title.equals(outer.language.translate("Drone list"))) {
       			outer.showPeakList=false;
				// Position and size are read from outer.peakListWindow, not from this frame, and then
				// stored with the visibility flag under optinav keys.
				outer.peakListX=outer.peakListWindow.getX();
				outer.peakListY=outer.peakListWindow.getY();
				outer.peakListWidth=outer.peakListWindow.getWidth(); 
				outer.peakListHeight=outer.peakListWindow.getHeight();
				Prefs.set("optinav.showResults",outer.showPeakList);
				Prefs.set("optinav.xPKw",outer.peakListX);
				Prefs.set("optinav.yPKw",outer.peakListY);
				Prefs.set("optinav.wPKw",outer.peakListWidth);
				Prefs.set("optinav.hPKw",outer.peakListHeight);
				outer.peakListClosed=true;
				if (outer.listMode==3)
					outer.saveDroneListState();
				else
					outer.savePeakListState();
				// Disposal comes last, after all state has been handed to outer.
				this.close();
			} else if (title.equals(outer.language.translate("Microphone OASPL"))) {
       			outer.showMicLevels=false;
				outer.micLevelsX=getX();
				outer.micLevelsY=getY();
				outer.micLevelsWidth=getWidth(); 
				outer.micLevelsHeight=getHeight();
				Prefs.set("optinav.showMicLevels",outer.showMicLevels);
				Prefs.set("optinav.xMLw",outer.micLevelsX);
				Prefs.set("optinav.yMLPWw",outer.micLevelsY);
				Prefs.set("optinav.wMLw",outer.micLevelsWidth);
				Prefs.set("optinav.hMLw",outer.micLevelsHeight);
				outer.saveMicLevelsState();
				this.close();
			}
			 
		}else if (id==WindowEvent.WINDOW_ACTIVATED) {
			// Activating the frame makes it ImageJ's current window again.
			WindowManager.setWindow(this);
		}
	}
	
	public void itemStateChanged(ItemEvent e) {
		// A change to the antialias checkbox applies at once but is stored only by Save Settings.
		applyFont();
    }


	public void close() {
		close(true);
    }

    public void close(boolean callClose) {
        dispose();
        WindowManager.removeWindow(this);
        textPanel.flush();
    }

	public void rename(String title) {
		textPanel.rename(title);
	}
	
    void changeFontSize(boolean larger) {
    	if (larger) {
    		fontSizeIndex++;
    		// Size changes stop at the ends of the table: at 72 points "larger" stays at 72, at 9
    		// points "smaller" stays at 9, and the status bar still reports the size.
    		if (fontSizeIndex==FONT_SIZES.length) fontSizeIndex=FONT_SIZES.length-1;
    	} else {
    		fontSizeIndex--;
    		if (fontSizeIndex<0) fontSizeIndex=0;
    	}
    	IJ.showStatus(FONT_SIZES[fontSizeIndex]+" point");
    	applyFont();
    }
        
    void saveSettings() {
    	// The index is stored, not the point size, so reordering FONT_SIZES changes what a saved
    	// setting means.
    	Prefs.set(FONT_SIZE_KEY, fontSizeIndex);
    	Prefs.set(FONT_ANTI_KEY, antiAliasItem.getState());
    	IJ.showStatus("Font settings saved (size="+FONT_SIZES[fontSizeIndex]+", antialiased="+antiAliasItem.getState()+")");
    }
    
       
	public void focusGained(FocusEvent e) {
	}

	public void focusLost(FocusEvent e) {
	}
}
