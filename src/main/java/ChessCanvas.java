import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.TextField;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Stack;

public class ChessCanvas extends Applet {

	int board[][];
	char sqcolor[][];

	MediaTracker trk;
	Image WhitePawn, BlackPawn;
	Image WhiteKing, BlackKing;
	Image WhiteQueen, BlackQueen;
	Image WhiteRook, BlackRook;
	Image WhiteBishop, BlackBishop;
	Image WhiteKnight, BlackKnight;
	Image WhiteMarshal, BlackMarshal;
	Image WhiteChancellor, BlackChancellor;

	ChessMoveChecker control;

	int sqsize, rows, columns;
	int rowClicked, columnClicked, computercolor;

	int moveNumber;

	String thesetup;
	String thecolors;

	/** Version-String of the applet. */
	String version = "PIXELPUSHER V0.3 CV";

	/** Text-field that shows some information. */
	TextField ta = new TextField(50);

	/** Links-panel for extension purposes. */
	Panel links;

	/** A stack of previous board-states. */
	Stack stack = new Stack();

	/**
	 * This is a space where extended applet-versions can load their
	 * arguments. Nothing is executed here.
	 */
	public void loadoptions() {
	}

	/**
	 * Initializes the applet.
	 */
	public void init() {

		// These parameters must be present and numeric, otherwise parseInt throws and the applet
		// does not start.
		rows = Integer.parseInt(getParameter("rows"));
		columns = Integer.parseInt(getParameter("columns"));
		thesetup = getParameter("setup");
		thecolors = getParameter("colors");

		// fixed square size
		sqsize = 32;

		computercolor = 1;
		// reset() needs rows, columns and thesetup, so it must run after they are read.
		reset();

		LoadImages();
		// Created after reset() but before the first paint, which reads sqcolor for every square.
		sqcolor = new char[columns][rows];
		ColorBoard(thecolors);

		// extra space for the text field
		resize(sqsize * columns, sqsize * rows + 40);

		// panel for extension purposes
		links = new Panel();
		links.setLayout(new BorderLayout());
		setLayout(new BorderLayout());
		add("West", links);

		ta.setFont(new Font("Helvetica", Font.BOLD, 12));
		ta.setEditable(false);
		ta.setBackground(Color.white);
		add("South", ta);

		// hook for subclasses to load their options; nothing is done here
		loadoptions();

	}

	/**
	 * Resets the board.
	 */
	public void reset() {
		// Lowers the counter so a take-back shows the previous move number. A restart sets it to 0
		// first.
		if (moveNumber > 0)
			moveNumber--;
		rowClicked = -1;
		board = new int[columns][rows];
		ForsytheToBoard();
		control = new ChessMoveChecker(this);
		setText((control.lastplayermoved != 0) ? "White move" : "Black move");
	}

	/**
	 * Writes text into the input-field box.
	 */
	public void setText(String s) {
		// before the first move the version is shown
		ta.setText((moveNumber > 0) ? moveNumber + ". " + s : version);

	}

	/**
	 * Draws the different squares and the chesspieces on it.
	 */
	public void paint(Graphics g) {
		for (int i = 0; i < columns; i++)
			for (int j = 0; j < rows; j++)
				drawsquare(g, i, j);
		for (int i = 0; i < columns; i++)
			for (int j = 0; j < rows; j++)
				drawpiece(g, i, j);
	}

	/**
	 * It's a help-method, to make the color of the firstargument the filling
	 * color of the square denoted by the next two.
	 */
	public void fillSquare(Color c, Graphics g, int i, int j) {
		g.setColor(c);
		// Row 0 is drawn at the bottom. With rows = 8 and sqsize = 32, row 0 is drawn at y = 224.
		g.fillRect(i * sqsize, (rows - j - 1) * sqsize, sqsize, sqsize);
	}

	/**
	 * Draws one square according to the check-position and the color scheme.
	 */
	public void drawsquare(Graphics g, int i, int j) {

		// The selected square is drawn red whatever its color. After deselection rowClicked is -1,
		// which matches no row.
		if (i == columnClicked && j == rowClicked) {
			fillSquare(Color.red, g, i, j);
			return;
		}

		// walls are drawn white
		if (sqcolor[i][j] == 'W' || board[i][j] == 1000)
			fillSquare(Color.white, g, i, j);
		else if (sqcolor[i][j] == 'w')
			fillSquare(Color.white, g, i, j);
		else if (sqcolor[i][j] == 'b')
			fillSquare(Color.yellow, g, i, j);
		else if (sqcolor[i][j] == 'B')
			fillSquare(Color.gray, g, i, j);
		else if (sqcolor[i][j] == 'R')
			fillSquare(Color.red, g, i, j);
		else if (sqcolor[i][j] == 'X')
			fillSquare(Color.black, g, i, j);
	}

	/**
	 * Routine to answer on a mouse click.
	 */
	public boolean mouseDown(Event e, int x, int y) {
		// A click with a modifier key never moves a piece. A double click restarts, a single click
		// takes back.
		if (e.modifiers != 0) {
			if (e.clickCount > 1) {
				// restart the game
				moveNumber = 0;
				// a new game: nothing is left to take back
				stack.clear();
				reset();
			} else {
				// take back the last move on the stack
				reset();
				if (!stack.empty()) {
					control.SetBoard((BoardState) stack.pop());
				}
			}
		} else if (y < rows * sqsize) {
			// Turns pixels into board coordinates, flipping the row. With rows = 8 and sqsize =
			// 32, y = 10 gives row 7. The strip below the board, above the text field, is no square.
			clickProcessing(x / sqsize, rows - y / sqsize - 1);
		}
		repaint();
		return true;
	}

	/**
	 * First and second click are processed here. Detects illegal clicks.
	 */
	void clickProcessing(int i, int j) {
		// Walls (code 1000) cannot be selected or moved to.
		if (board[i][j] == 1000)
			return;

		if (rowClicked == -1) {
			if (board[i][j] > 0 && control.RightPlayer(i, j)) {
				// first click selects the piece
				columnClicked = i;
				rowClicked = j;
				return;
			}
		} else {
			if (i == columnClicked && j == rowClicked) {
				// second click on the same square deselects it
				rowClicked = -1;
				return;
			}
			if (control.LegalMove(columnClicked, rowClicked, i, j)
					&& control.RightPlayer(columnClicked, rowClicked)) {
				// saving the situation on the stack
				stack.push(new BoardState(control));

				control.DoMove(columnClicked, rowClicked, i, j);
				rowClicked = -1;
				MakeComputerMove();
			}
		}
	}

	/**
	 * Draws one chess piece.
	 */
	public void drawpiece(Graphics g, int i, int j) {

		Image im = null;
		// Odd codes are white pieces and even codes are black. Codes with no image draw nothing.
		if (board[i][j] == 1)
			im = WhiteKing;
		else if (board[i][j] == 2)
			im = BlackKing;

		else if (board[i][j] == 3)
			im = WhiteQueen;
		else if (board[i][j] == 4)
			im = BlackQueen;

		else if (board[i][j] == 5)
			im = WhiteRook;
		else if (board[i][j] == 6)
			im = BlackRook;

		else if (board[i][j] == 7)
			im = WhiteKnight;
		else if (board[i][j] == 8)
			im = BlackKnight;

		else if (board[i][j] == 9)
			im = WhiteBishop;
		else if (board[i][j] == 10)
			im = BlackBishop;

		else if (board[i][j] == 11)
			im = WhitePawn;
		else if (board[i][j] == 12)
			im = BlackPawn;

		else if (board[i][j] == 13)
			im = WhiteChancellor;
		else if (board[i][j] == 14)
			im = BlackChancellor;

		else if (board[i][j] == 15)
			im = WhiteMarshal;
		else if (board[i][j] == 16)
			im = BlackMarshal;

		// enum pieces are drawn as bishops
		else if (board[i][j] == 31
				|| board[i][j] == 33)
			im = WhiteBishop;
		else if (board[i][j] == 32
				|| board[i][j] == 34)
			im = BlackBishop;

		if (im != null)
			g.drawImage(im, i * sqsize, (rows - j - 1) * sqsize, sqsize,
					sqsize, this);
	}

	/**
	 * Preloads the pieces from Files.
	 */
	public void LoadImages() {
		trk = new MediaTracker(this);
		WhitePawn = GetImage("pawnw.gif");
		trk.addImage(WhitePawn, 0);
		BlackPawn = GetImage("pawnb.gif");
		trk.addImage(BlackPawn, 0);
		WhiteKing = GetImage("kingw.gif");
		trk.addImage(WhiteKing, 0);
		BlackKing = GetImage("kingb.gif");
		trk.addImage(BlackKing, 0);
		WhiteQueen = GetImage("queenw.gif");
		trk.addImage(WhiteQueen, 0);
		BlackQueen = GetImage("queenb.gif");
		trk.addImage(BlackQueen, 0);
		WhiteBishop = GetImage("bishopw.gif");
		trk.addImage(WhiteBishop, 0);
		BlackBishop = GetImage("bishopb.gif");
		trk.addImage(BlackBishop, 0);
		WhiteKnight = GetImage("knightw.gif");
		trk.addImage(WhiteKnight, 0);
		BlackKnight = GetImage("knightb.gif");
		trk.addImage(BlackKnight, 0);
		WhiteRook = GetImage("rookw.gif");
		trk.addImage(WhiteRook, 0);
		BlackRook = GetImage("rookb.gif");
		trk.addImage(BlackRook, 0);
		WhiteChancellor = GetImage("chancellorw.gif");
		trk.addImage(WhiteChancellor, 0);
		BlackChancellor = GetImage("chancellorb.gif");
		trk.addImage(BlackChancellor, 0);
		WhiteMarshal = GetImage("marshalw.gif");
		trk.addImage(WhiteMarshal, 0);
		BlackMarshal = GetImage("marshalb.gif");
		trk.addImage(BlackMarshal, 0);

		try {
			// Blocks until all images are loaded so the first paint shows the pieces. An interrupt
			// just stops the wait.
			trk.waitForAll();
		} catch (InterruptedException e) {
		}
	}

	/**
	 * Help-method for reading Images from Files.
	 */
	Image GetImage(String s) {
		Image im;
		try {
			im = getImage(new URL(getDocumentBase(), s));

		} catch (MalformedURLException e) {
			// A null image is skipped by drawpiece.
			im = null;
		}
		return im;
	}

	/**
	 * Reads the setup string into the board.
	 */
	public void ForsytheToBoard() {
		char ch;

		int x = 0;
		int y = rows - 1;

		// The first rank in the string is the top row, and '/' moves down a row. A digit, or two
		// digits like "12", skips that many squares, which keep the 0 set by reset().
		for (int index = 0; index < thesetup.length(); index++) {
			ch = thesetup.charAt(index);
			if (ch == '/') {
				x = 0;
				y--;
			}

			// a wall square
			else if (ch == '-') {
				board[x][y] = 1000;
				x++;
			} else if (ch >= '1' && ch <= '9') {
				int offset = ch - '0';
				if (index + 1 < thesetup.length()) {
					char nextch = thesetup.charAt(index + 1);
					if (nextch >= '0'
							&& nextch <= '9') {
						index++;
						offset = offset * 10 + nextch - '0';
					}
				}
				x += offset;
			} else if (x < columns && y > -1) {
				board[x][y] = Char2Piece(ch);
				x++;
			}
		}
	}

	public static int Char2Piece(char ch) {
		if (ch == 'K')
			return 1;
		if (ch == 'k')
			return 2;
		if (ch == 'Q')
			return 3;
		if (ch == 'q')
			return 4;
		if (ch == 'R')
			return 5;
		if (ch == 'r')
			return 6;
		if (ch == 'N')
			return 7;
		if (ch == 'n')
			return 8;
		if (ch == 'B')
			return 9;
		if (ch == 'b')
			return 10;
		if (ch == 'P')
			return 11;
		if (ch == 'p')
			return 12;

		if (ch == 'C')
			return 13;
		if (ch == 'c')
			return 14;
		if (ch == 'M')
			return 15;
		if (ch == 'm')
			return 16;

		// enum pieces
		if (ch == 'L')
			return 31;
		if (ch == 'l')
			return 32;

		if (ch == '-')
			return 1000;

		// Unknown characters become 0, an empty square.
		return 0;
	}

	/**
	 * Colors the board in the default checkered pattern.
	 */
	public void ColorBoard() {
		for (int x = 0; x < columns; x++)
			for (int y = 0; y < rows; y++) {
				// Square (0,0) gets 'B' (gray), and squares then alternate.
				if ((x + y) % 2 == 0)
					sqcolor[x][y] = 'B';
				else
					sqcolor[x][y] = 'b';
			}
	}

	/**
	 * Color-string is a representation of color classes after the same
	 * pattern as the position.
	 */
	public void ColorBoard(String positionkey) {
		// Starts from the checkered pattern. Letters override single squares, and digits skip
		// squares that keep the default color.
		ColorBoard();
		if (positionkey == null)
			return;
		char ch;
		int x = 0;
		int y = rows - 1;

		for (int index = 0; index < positionkey.length(); index++) {
			ch = positionkey.charAt(index);
			if (ch >= 'A' && ch <= 'Z' || ch >= 'a' && ch <= 'z') {
				if (x < columns && y > -1) {
					sqcolor[x][y] = ch;
					x++;
				}
			} else if (ch >= '1' && ch <= '9') {
				int offset = ch - '0';
				if (index + 1 < positionkey.length()) {
					char nextch = positionkey.charAt(index + 1);
					if (nextch >= '0'
							&& nextch <= '9') {
						index++;
						offset = offset * 10 + nextch - '0';
					}
				}
				x += offset;
			} else if (ch == '/') {
				x = 0;
				y--;
			}
		}
	}

	// option for chessmovechecker
	public void DisableCastling() {
		control.DisableCastling();
	}

	// option for chessmovechecker
	public void DisableDoublePawnStep() {
		control.DisableDoublePawnStep();
	}

	// option for chessmovechecker
	public void DisableDoublePawnStep(int r) {
		control.DisableDoublePawnStep(r);
	}

	/**
	 * The messages take the computer to be Black (computercolor 1).
	 */
	public void MakeComputerMove() {
		moveNumber++;
		setText("Black move");
		Move m = ComputerPlayer.findmove(this, control, computercolor);
		if (!m.isvoid()) control.DoMove(m);
		// Mate is tested before check because a mated side is also in check.
		if (control.Mated(1-computercolor)) {
			setText("BLACK WIN: MATE!!!");
			return;
		}
		if (control.InCheck(1-computercolor)) {	
				setText("White in check!!!");
				return;
		}
		if (control.Stalemated(1-computercolor)) {
			setText("STALEMATE !!!");		
			return;
		}
		if (control.Mated(computercolor)) {
			setText("WHITE WIN: MATE!!!");
			return;
		}
		if (control.Stalemated(computercolor)) {
			setText("STALEMATE  !!!");
			return;
		}
		setText("White move");
	}

}
