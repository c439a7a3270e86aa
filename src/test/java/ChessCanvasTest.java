/*
 * Plays the chess applets through their whole path: start builds a canvas with page parameters
 * served from a map by a proxy host, and tests then either click squares through mouseDown as a
 * player would, or call the canvas's checker through legal and move. Squares are named like "e2"
 * and turned into board[column][row] indices, with row 0 the first rank. move calls DoMove
 * straight away, with no rule or turn check, so tests use it to build positions.
 */
import static org.junit.Assert.*;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Event;
import java.awt.Toolkit;
import java.io.File;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/** Starts the applets as their pages do (runs under xvfb-run) and plays them through mouseDown. */
public class ChessCanvasTest {

	static final String START = "rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR";

	/** The host's part: the page's parameters, 8x8 unless given, and the images' folder. */
	static ChessCanvas start(ChessCanvas c, String... params) throws Exception {
		// Map.of gives an unmodifiable map, so it is copied before the name and value pairs in
		// params, taken two at a time, are added or replace the 8x8 default.
		Map<String, String> page = new HashMap<>(Map.of("rows", "8", "columns", "8"));
		for (int i = 0; i < params.length; i += 2)
			page.put(params[i], params[i + 1]);
		URL web = new File("src/main/web/").toURI().toURL();
		// One proxy acts as both stub and applet context, so getAppletContext hands back the proxy
		// itself; a parameter not in the map comes back null.
		c.setStub((AppletStub) Proxy.newProxyInstance(ChessCanvasTest.class.getClassLoader(),
				new Class[] { AppletStub.class, AppletContext.class }, (host, m, a) -> {
					switch (m.getName()) {
					case "getParameter": return page.get(a[0]);
					case "getDocumentBase": case "getCodeBase": return web;
					case "getAppletContext": return host;
					case "getImage": return Toolkit.getDefaultToolkit().getImage((URL) a[0]);
					case "isActive": return true;
					}
					return null;
				}));
		c.init();
		return c;
	}

	static ChessCanvas start(String setup) throws Exception {
		return start(new ChessCanvas(), "setup", setup);
	}

	static int col(String sq) {
		return sq.charAt(0) - 'a';
	}

	static int row(String sq) {
		return Integer.parseInt(sq.substring(1)) - 1;
	}

	static int at(ChessCanvas c, String sq) {
		return c.board[col(sq)][row(sq)];
	}

	static void click(ChessCanvas c, String sq, int modifiers, int count) {
		// Aims 5 pixels inside the square's top-left corner, with the row flipped so row 0 sits at
		// the bottom: on 8 rows, e2 gives x = 4*sqsize+5 and y = 6*sqsize+5.
		Event e = new Event(c, 0, Event.MOUSE_DOWN, col(sq) * c.sqsize + 5,
				(c.rows - row(sq) - 1) * c.sqsize + 5, 0, modifiers);
		e.clickCount = count;
		c.mouseDown(e, e.x, e.y);
	}

	static void play(ChessCanvas c, String from, String to) {
		click(c, from, 0, 1);
		click(c, to, 0, 1);
	}

	static boolean legal(ChessCanvas c, String from, String to) {
		return c.control.LegalMove(col(from), row(from), col(to), row(to));
	}

	static void move(ChessCanvas c, String from, String to) {
		c.control.DoMove(col(from), row(from), col(to), row(to));
	}

	static int moves(ChessCanvas c, String from) {
		int n = 0;
		for (int i = 0; i < c.columns; i++)
			for (int j = 0; j < c.rows; j++)
				if (c.control.LegalMove(col(from), row(from), i, j))
					n++;
		return n;
	}

	@Test
	public void startShowsSetupColorsAndVersion() throws Exception {
		// Row strings run from the top rank down: in "k10-" the king is on a3, ten empty squares
		// follow and the wall (1000) lands on l3. The colors string uses the same layout, and
		// squares it skips are expected to read B or b.
		ChessCanvas c = start(new ChessCanvas(), "rows", "3", "columns", "12", "setup", "k10-/12/K-9r",
				"colors", "X11/2R9/W");
		assertEquals(2, at(c, "a3"));
		assertEquals(0, at(c, "k3"));
		assertEquals(1000, at(c, "l3"));
		assertEquals(1, at(c, "a1"));
		assertEquals(1000, at(c, "b1"));
		assertEquals(6, at(c, "l1"));
		assertEquals('X', c.sqcolor[0][2]);
		assertEquals('R', c.sqcolor[2][1]);
		assertEquals('W', c.sqcolor[0][0]);
		assertEquals('B', c.sqcolor[1][1]);
		assertEquals('b', c.sqcolor[1][0]);
		assertEquals(c.version, c.ta.getText());
	}

	@Test
	public void clicksSelectDeselectAndMove() throws Exception {
		ChessCanvas c = start("rnbqkbnr/pppppppp/8/8/3-4/8/PPPPPPPP/RNBQKBNR");
		click(c, "e7", 0, 1);
		click(c, "d4", 0, 1);
		assertEquals(-1, c.rowClicked);
		click(c, "e2", 0, 1);
		assertEquals(4, c.columnClicked);
		assertEquals(1, c.rowClicked);
		click(c, "e2", 0, 1);
		assertEquals(-1, c.rowClicked);
		play(c, "d2", "d4");
		click(c, "d5", 0, 1);
		assertEquals(11, at(c, "d2"));
		click(c, "d2", 0, 1);
		play(c, "e2", "e4");
		assertEquals(0, at(c, "e2"));
		assertEquals(11, at(c, "e4"));
	}

	@Test
	public void computerAnswersAsBlack() throws Exception {
		ChessCanvas c = start(START);
		play(c, "e2", "e4");
		Move m = c.control.lastmove;
		assertEquals(1, c.control.lastplayermoved);
		assertEquals(0, c.board[m.endcol][m.endrow] % 2);
		assertEquals("1. White move", c.ta.getText());
	}

	@Test
	public void computerTakesAHangingPieceWithCheck() throws Exception {
		ChessCanvas c = start("k3r3/8/8/8/4Q3/8/7P/4K3");
		// After h3 the Black rook on e8 can take the unguarded queen on e4, which also checks the
		// king on e1; 6 is the Black rook's code.
		play(c, "h2", "h3");
		assertEquals(6, at(c, "e4"));
		assertEquals("1. White in check!!!", c.ta.getText());
	}

	@Test
	public void endOfGameIsTold() throws Exception {
		ChessCanvas c = start("k3r3/8/8/8/8/8/P4PPP/6K1");
		play(c, "a2", "a3");
		assertEquals(6, at(c, "e1"));
		assertEquals("1. BLACK WIN: MATE!!!", c.ta.getText());
		c = start("k7/8/1K6/8/8/8/8/7R");
		play(c, "h1", "h8");
		assertEquals("1. WHITE WIN: MATE!!!", c.ta.getText());
		c = start("k7/8/1K6/8/8/8/8/2Q5");
		play(c, "c1", "c7");
		assertEquals("1. STALEMATE  !!!", c.ta.getText());
	}

	@Test
	public void takeBackWithShiftOrRightButton() throws Exception {
		ChessCanvas c = start(START);
		int[][] begin = new BoardState(c.control).board;
		play(c, "e2", "e4");
		int[][] first = new BoardState(c.control).board;
		play(c, "d2", "d4");
		// One shift click takes back a whole turn, White's move and the reply, so White is to move
		// again with the d2 pawn.
		click(c, "a1", Event.SHIFT_MASK, 1);
		assertArrayEquals(first, c.board);
		assertEquals(1, c.moveNumber);
		assertTrue(c.control.RightPlayer(3, 1));
		click(c, "a1", Event.META_MASK, 1);
		assertArrayEquals(begin, c.board);
		assertEquals(0, c.moveNumber);
	}

	@Test
	public void restartEmptiesTheTakeBacks() throws Exception {
		ChessCanvas c = start(START);
		int[][] begin = new BoardState(c.control).board;
		play(c, "e2", "e4");
		play(c, "d2", "d4");
		// A double click restarts, and the single take back after it leaves the board at the
		// start.
		click(c, "a1", Event.SHIFT_MASK, 2);
		assertArrayEquals(begin, c.board);
		assertEquals(c.version, c.ta.getText());
		click(c, "a1", Event.SHIFT_MASK, 1);
		assertArrayEquals(begin, c.board);
	}

	@Test
	public void optionOneHoldsForTheWholeGame() throws Exception {
		ChessCanvas c = start(new ChessCanvasOptions(), "setup", "r3k2r/pppppppp/8/8/8/8/PPPPPPPP/R3K2R",
				"option", "1");
		// as started, after a take back, after a restart
		for (int clicks = 1; clicks <= 3; clicks++) {
			// The checker's constructor copies castling and doublesteprows from the canvas's
			// control, so the option must still hold in each new checker.
			assertFalse(legal(c, "e1", "g1"));
			assertFalse(legal(c, "e1", "c1"));
			assertFalse(legal(c, "a2", "a4"));
			assertTrue(legal(c, "a2", "a3"));
			play(c, "a2", "a3");
			click(c, "a1", Event.SHIFT_MASK, clicks);
		}
	}

	@Test
	public void doublePawnStepFromTheFirstRows() throws Exception {
		ChessCanvas c = start("8/8/p7/8/8/P7/8/8");
		// a3 is row 2, and 2 < 2 fails under the default of two rows; with 3, a3 passes, and
		// Black's a6 counts as 7 - 5 = 2 from its own side.
		assertFalse(legal(c, "a3", "a5"));
		c.DisableDoublePawnStep(3);
		assertTrue(legal(c, "a3", "a5"));
		assertTrue(legal(c, "a6", "a4"));
	}

	@Test
	public void eachPieceMovesByItsRules() throws Exception {
		String pieces = "KQRBNCML";
		// Around d4 on an empty board, the rook's 14 plus the knight's 8 give the chancellor 22,
		// and the bishop's 13 plus 8 give the marshal 21.
		int[] counts = { 8, 27, 14, 13, 8, 22, 21, 13 };
		for (int i = 0; i < pieces.length(); i++)
			assertEquals(pieces.charAt(i) + "", counts[i], moves(start("8/8/8/8/3" + pieces.charAt(i) + "4/8/8/8"), "d4"));
		ChessCanvas c = start("8/3p4/8/3P4/8/2p1n3/3P4/8");
		// d2 may step to d3, double to d4 and take on c3 and e3; d7 reaches only d6, since d5 is
		// taken.
		assertEquals(4, moves(c, "d2"));
		assertEquals(1, moves(c, "d7"));
	}

	@Test
	public void slidesStopAtPiecesAndWalls() throws Exception {
		ChessCanvas c = start("4-2r/8/8/8/P7/3-4/8/R1n5");
		// The knight on c1 stops the rook before d1, its own pawn on a4 stops it at a3, and the
		// wall on e8 stops the Black rook there and beyond.
		assertTrue(legal(c, "a1", "c1"));
		assertFalse(legal(c, "a1", "d1"));
		assertTrue(legal(c, "a1", "a3"));
		assertFalse(legal(c, "a1", "a4"));
		assertTrue(legal(c, "h8", "f8"));
		assertFalse(legal(c, "h8", "e8"));
		assertFalse(legal(c, "h8", "d8"));
		assertTrue(legal(c, "c1", "b3"));
		assertFalse(legal(c, "c1", "d3"));
	}

	@Test
	public void castlingBothWaysAndWhenRefused() throws Exception {
		ChessCanvas c = start("r3k2r/8/8/8/8/8/8/R3K2R");
		assertTrue(legal(c, "e1", "g1"));
		assertTrue(legal(c, "e8", "c8"));
		move(c, "e1", "g1");
		assertEquals(5, at(c, "f1"));
		assertEquals(0, at(c, "h1"));
		move(c, "e8", "c8");
		assertEquals(6, at(c, "d8"));
		assertEquals(0, at(c, "a8"));
		c = start("r3k2r/8/8/8/8/8/8/R3K2R");
		// A rook or king that moves away and comes back still loses the right: White keeps only
		// the long side, Black neither.
		move(c, "h1", "h2");
		move(c, "h2", "h1");
		move(c, "e8", "d8");
		move(c, "d8", "e8");
		assertFalse(legal(c, "e1", "g1"));
		assertTrue(legal(c, "e1", "c1"));
		assertFalse(legal(c, "e8", "g8"));
		c = start("5r2/8/8/8/8/8/8/R3K2R");
		assertFalse(legal(c, "e1", "g1"));
		assertTrue(legal(c, "e1", "c1"));
		c = start("4r3/8/8/8/8/8/8/R3K2R");
		assertFalse(legal(c, "e1", "c1"));
	}

	@Test
	public void enPassantAndPromotion() throws Exception {
		ChessCanvas c = start("8/P7/8/8/1p6/8/P7/8");
		assertFalse(legal(c, "b4", "a3"));
		move(c, "a2", "a4");
		assertTrue(legal(c, "b4", "a3"));
		move(c, "b4", "a3");
		assertEquals(0, at(c, "a4"));
		// A pawn on the far row becomes its side's queen, code 3 for White and 4 for Black; a3 to
		// a1 is no pawn step, but move skips the rules.
		move(c, "a7", "a8");
		assertEquals(3, at(c, "a8"));
		move(c, "a3", "a1");
		assertEquals(4, at(c, "a1"));
	}

	@Test
	public void noMoveLeavesOnesKingInCheck() throws Exception {
		ChessCanvas c = start("4r3/8/8/8/8/8/4R3/4K3");
		assertFalse(legal(c, "e2", "d2"));
		assertTrue(legal(c, "e2", "e5"));
		assertFalse(c.control.InCheck(0));
		// Forcing the pinned rook aside exposes e1; the king then may not go to e2, still on the
		// file, but may go to d1.
		move(c, "e2", "d2");
		assertTrue(c.control.InCheck(0));
		assertFalse(legal(c, "e1", "e2"));
		assertTrue(legal(c, "e1", "d1"));
	}
}
