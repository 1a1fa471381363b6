import processing.core.PApplet;
import processing.core.PFont;
import processing.data.JSONArray;
import processing.data.JSONObject;

public class Azurite extends PApplet {

	//Settings / Global variables
	String version;
	JSONObject core;
	JSONArray messageFile;
	//Font and size will be loaded later
	PFont terminalFont;
	PFont editorFont;
	String[] terminalGFFFile;
	//Message specific
	String[] messages;
	int[] messageColors;
	int[] messageSizes;
	int[] delayBetweenChars;
	int[] oldTextX;
	int[] oldTextY;
	//Internal variables
	int charIndex = 0;
	int arrayIndex = 0;
	int textX = 20;
	int textY = 20;
	int defaultTextColor;
	int terminalWidth;
	int terminalHeight;
	//States
	final int CONFIRM_CONFIG = 0;
	final int TERMINAL = 1;
	int scene = CONFIRM_CONFIG;
	
	

	public void setup() {
		//Reset all variables
		arrayIndex = 0;
		charIndex = 0;
		textX = 20;
		textY = 20;
		//Load configuration file		
	    loadConfigFile();
	}
	
	public void draw() {
		switch (scene) {
		case CONFIRM_CONFIG:
			displayConfirmConfig();
			break;
		case TERMINAL:
			displayTerminal();
			break;
		default:
			exit();
		}
	}
	
	//Loads stuff from external configuration file
	public void loadConfigFile() {
		// Each entry in the message file must carry message, r, g, b, size and delayBetweenChars.
		core = loadJSONObject("core.json");
		version = core.getString("version");
		terminalFont = createFont(core.getString("messageFont"), core.getInt("fontConversionSize"));
		editorFont = createFont(core.getString("editorFont"), core.getInt("fontConversionSize"));
		terminalWidth = core.getInt("terminalWidth");
		terminalHeight = core.getInt("terminalHeight");
		//Load terminal GFF file
		terminalGFFFile = gffLoadFile(core.getString("gffFile"));
		//Load default text color
		defaultTextColor = color(core.getInt("defaultTextR"), core.getInt("defaultTextG"), core.getInt("defaultTextB"));
		//Message specific
		messageFile = loadJSONArray(core.getString("messageFile"));
		messages = new String[messageFile.size()];
		messageColors = new int[messageFile.size()];
		messageSizes = new int[messageFile.size()];
		oldTextX = new int[messageFile.size()];
		oldTextY = new int[messageFile.size()];
		delayBetweenChars = new int[messageFile.size()];
		for (int i = 0; i < messageFile.size(); i++) {
			JSONObject messageJSON = messageFile.getJSONObject(i);
			messages[i] = messageJSON.getString("message");
			messageColors[i] = color(messageJSON.getInt("r"), messageJSON.getInt("g"), messageJSON.getInt("b"));
			messageSizes[i] = messageJSON.getInt("size");
			delayBetweenChars[i] = messageJSON.getInt("delayBetweenChars");
		}
	}
	
	//Displays config parsed from core.json and asks user if it should be used
	public void displayConfirmConfig() {
		background(0);
		fill(255);
		textFont(editorFont);
		textAlign(CENTER, TOP);
		textSize(50);
		text(version, width/2, 15);
		textSize(30);
		text("\nPress ENTER to start emulation\n(Press TAB to reload configs while emulating!)", width/2, 70);
		text("Number of messages loaded: " + messages.length, width/2, 200);
	}
	
	public void keyReleased() {
		if (scene == CONFIRM_CONFIG) {
			if (keyCode == ENTER) {
				scene = TERMINAL;
			}
		}
		//Reload config
		if (keyCode == TAB) {
			// Processing calls setup() again on the next frame when frameCount is -1, so this
			// reloads every config file and restarts the messages; scene is not reset, so the
			// terminal stays shown.
			frameCount = -1;
		}
	}
	
	//Displys stuff on terminal
	public void displayTerminal() {
		//Set font
		textFont(terminalFont);
		//Draw content of terminal GFF file
		gffHandleFile(terminalGFFFile);
		//Set default color
		fill(defaultTextColor);
		//Set default stroke
		stroke(0);
		//Display credit information
		textSize(20);
		textAlign(CENTER, TOP);
		// x 300 is the horizontal centre of the 600-wide window, and y 880 is near the bottom of
		// its 900 height.
		text(core.getString("creditText") + " | " + version, 300, 880);
		//Display text
		textAlign(LEFT, TOP);
		// textFont after textSize(20) sets the size back to the font's own, which the per-message
		// textSize below replaces.
		textFont(terminalFont);
		// Read before arrayIndex moves on, so on the frame a message finishes this still holds
		// that message, and with charIndex set back to 0 it draws an empty string at the new
		// position.
		String currentString = messages[arrayIndex];
		//Increase CharIndex for animation
		if (charIndex == currentString.length()) {
			//End of string is currentString.length()
			//Check if message is last one
			if (arrayIndex < messages.length-1) {
				//Set new line position
				textY += messageSizes[arrayIndex];
			
				//Was not last message
				arrayIndex++;
				charIndex = 0;
			}
		} else {
			charIndex++;
		}
		textSize(messageSizes[arrayIndex]);
		fill(messageColors[arrayIndex]);
		text(currentString.substring(0, charIndex), textX, textY);
		//Set old X and old Y variables
		oldTextX[arrayIndex] = textX;
		oldTextY[arrayIndex] = textY;
		//Display all previous texts
		if (arrayIndex > 0) {
			// Earlier messages are redrawn in full each frame at their saved positions, on top of
			// whatever the GFF file painted this frame.
			for (int i = 0; i <= arrayIndex-1; i++) {
				textSize(messageSizes[i]);
				fill(messageColors[i]);
				text(messages[i], oldTextX[i], oldTextY[i]);
			}
		}
		// Blocks the drawing thread, so each frame reveals one character after this many
		// milliseconds.
		delay(delayBetweenChars[arrayIndex]);
	}

	/*
	 * SECTION Graphics From File (GFF) API:
	 * 
	 * GFF Description: Creates graphics from a text file which contains commands
	 * for the Processing graphics motor to interpert.
	 * 
	 * GFF Documentation:
	 * Each line holds a command and its arguments, separated by a single space.
	 * Unknown commands are printed to console with an error message.
	 * fillcol <r>,<g>,<b>,<a>: Sets the fill color of the interpretable shapes
	 * strokecol <r>,<g>,<b>,<a>: Sets the stroke color of the interpretable shapes
	 * strokewidth <width>: Sets the stroke width of the interpretable shapes
	 * bgcol <r>,<g>,<b>: Sets the background color of the whole program
	 * rect <x>,<y>,<w>,<h>: Draws a rect
	 * roundrect <x>,<y>,<w>,<h>,<r>: Draws a rounded rect
	 * tri <x1>,<y1>,<x2>,<y2>,<x3>,<y3>: Draws a triangle
	 * quad <x1>,<y1>,<x2>,<y2>,<x3>,<y3>,<x4>,<y4>: Draws a quad
	 * ellipse <x>,<y>,<w>,<h>: Draws an ellipse
	 */

	final char GFF_SPLITCHAR_CMD_ARG = ' ';
	final char GFF_SPLITCHAR_ARGS = ',';
	final String GFF_COMMAND_SET_FILL_COL = "fillcol";
	final String GFF_COMMAND_SET_STROKE_COL = "strokecol";
	final String GFF_COMMAND_SET_BACKGROUND_COL = "bgcol";
	final String GFF_COMMAND_SET_STROKE_WIDTH = "strokewidth";
	final String GFF_COMMAND_DRAW_RECT = "rect";
	final String GFF_COMMAND_DRAW_ROUND_RECT = "roundrect";
	final String GFF_COMMAND_DRAW_TRIANGLE = "tri";
	final String GFF_COMMAND_DRAW_QUAD = "quad";
	final String GFF_COMMAND_DRAW_ELLIPSE = "ellipse";
	
	public String[] gffLoadFile(String filePath) {
		String[] file = loadStrings(filePath);
		if (file == null) {
			println("GFXFromFile Error: Not a valid file!");
			exit();
		}
		return file;
	}
	
	public void gffHandleFile(String[] gffFile) {
		for (int i = 0; i < gffFile.length; i++) {
			// Only the text before the first space is the command and the text between the first
			// and second space the arguments, so arguments must not contain spaces. A line without
			// a space throws.
			String command = split(gffFile[i], GFF_SPLITCHAR_CMD_ARG)[0];
			String arguments = split(gffFile[i], GFF_SPLITCHAR_CMD_ARG)[1];
			//Get specific command and run it
			switch (command) {
			case GFF_COMMAND_SET_FILL_COL:
				gffHandleSetFillCol(arguments);
				break;
			case GFF_COMMAND_SET_STROKE_COL:
				gffHandleSetStrokeCol(arguments);
				break;
			case GFF_COMMAND_SET_STROKE_WIDTH:
				gffHandleSetStrokeWidth(arguments);
				break;
			case GFF_COMMAND_DRAW_RECT:
				gffHandleDrawRect(arguments);
				break;
			case GFF_COMMAND_DRAW_ROUND_RECT:
				gffHandleDrawRoundRect(arguments);
				break;
			case GFF_COMMAND_SET_BACKGROUND_COL:
				gffHandleSetBackgroundCol(arguments);
				break;
			case GFF_COMMAND_DRAW_TRIANGLE:
				gffHandleDrawTriangle(arguments);
				break;
			case GFF_COMMAND_DRAW_QUAD:
				gffHandleDrawQuad(arguments);
				break;
			case GFF_COMMAND_DRAW_ELLIPSE:
				gffHandleDrawEllipse(arguments);
				break;
			default:
				println("GFXFromFile Error: Cannot parse command!");
				break;
			}
		}
	}
	
	public void gffHandleSetFillCol(String args) {
		// Each command needs at least as many comma-separated values as it reads, or indexing
		// throws; extra values are ignored.
		String[] splitArgs = split(args, GFF_SPLITCHAR_ARGS);
		int r = parseInt(splitArgs[0]);
		int g = parseInt(splitArgs[1]);
		int b = parseInt(splitArgs[2]);
		int a = parseInt(splitArgs[3]);
		fill(r, g, b, a);
	}
	
	public void gffHandleSetStrokeCol(String args) {
		String[] splitArgs = split(args, GFF_SPLITCHAR_ARGS);
		int r = parseInt(splitArgs[0]);
		int g = parseInt(splitArgs[1]);
		int b = parseInt(splitArgs[2]);
		int a = parseInt(splitArgs[3]);
		stroke(r, g, b, a);
	}
	
	public void gffHandleSetStrokeWidth(String args) {
		// Only whole-number widths are accepted.
		strokeWeight(parseInt(args));
	}
	
	public void gffHandleDrawRect(String args) {
		String[] splitArgs = split(args, GFF_SPLITCHAR_ARGS);
		int x = parseInt(splitArgs[0]);
		int y = parseInt(splitArgs[1]);
		int w = parseInt(splitArgs[2]);
		int h = parseInt(splitArgs[3]);
		rect(x, y, w, h);
	}
	
	public void gffHandleDrawRoundRect(String args) {
		String[] splitArgs = split(args, GFF_SPLITCHAR_ARGS);
		int x = parseInt(splitArgs[0]);
		int y = parseInt(splitArgs[1]);
		int w = parseInt(splitArgs[2]);
		int h = parseInt(splitArgs[3]);
		int r = parseInt(splitArgs[4]);
		rect(x, y, w, h, r);
	}
	
	public void gffHandleSetBackgroundCol(String args) {
		String[] splitArgs = split(args, GFF_SPLITCHAR_ARGS);
		int r = parseInt(splitArgs[0]);
		int g = parseInt(splitArgs[1]);
		int b = parseInt(splitArgs[2]);
		background(r, g, b);
	}
	
	public void gffHandleDrawTriangle(String args) {
		String[] splitArgs = split(args, GFF_SPLITCHAR_ARGS);
		int x1 = parseInt(splitArgs[0]);
		int y1 = parseInt(splitArgs[1]);
		int x2 = parseInt(splitArgs[2]);
		int y2 = parseInt(splitArgs[3]);
		int x3 = parseInt(splitArgs[4]);
		int y3 = parseInt(splitArgs[5]);
		triangle(x1, y1, x2, y2, x3, y3);
	}
	
	public void gffHandleDrawQuad(String args) {
		String[] splitArgs = split(args, GFF_SPLITCHAR_ARGS);
		int x1 = parseInt(splitArgs[0]);
		int y1 = parseInt(splitArgs[1]);
		int x2 = parseInt(splitArgs[2]);
		int y2 = parseInt(splitArgs[3]);
		int x3 = parseInt(splitArgs[4]);
		int y3 = parseInt(splitArgs[5]);
		int x4 = parseInt(splitArgs[6]);
		int y4 = parseInt(splitArgs[7]);
		quad(x1, y1, x2, y2, x3, y3, x4, y4);
	}
	
	public void gffHandleDrawEllipse(String args) {
		String[] splitArgs = split(args, GFF_SPLITCHAR_ARGS);
		int x = parseInt(splitArgs[0]);
		int y = parseInt(splitArgs[1]);
		int w = parseInt(splitArgs[2]);
		int h = parseInt(splitArgs[3]);
		ellipse(x, y, w, h);
	}
	
	/*
	 * END SECTION
	 */
	
	public void settings() {
		size(600, 900);
	}
	
	
	static public void main(String[] passedArgs) {
		String[] appletArgs = new String[] { "--full-screen", "--bgcolor=#666666", "--hide-stop", "Azurite" };
		if (passedArgs != null) {
			// Arguments from the command line go after the sketch name, so the sketch receives
			// them as its own arguments.
			PApplet.main(concat(appletArgs, passedArgs));
		} else {
			PApplet.main(appletArgs);
		}
	}
}
