import java.util.Vector;

/**
 * The rules of the game on the canvas's own board array. Odd codes are White pieces, even codes
 * Black ones, 0 is an empty square and 1000 a wall.
 */
class ChessMoveChecker {

	/**
	 * Static, so every new checker resets them, and ComputerPlayer reads them without an instance.
	 */
	static int columns, rows;

	/**
	 * This is the canvas's array and is never replaced. SetBoard copies into it so the canvas sees
	 * every restore.
	 */
	int board[][];
	/**
	 * A right only goes from true to false, once its king moves or any move starts or ends on its
	 * rook's corner.
	 */
	boolean whiteshortcastling = true;
	boolean blackshortcastling = true;
	boolean whitelongcastling = true;
	boolean blacklongcastling = true;
	/** 0 White, 1 Black: White moves first. */
	int lastplayermoved = 1;
	/**
	 * A void move, so no en passant is possible before the first move.
	 */
	Move lastmove = new Move(-1, -1, -1, -1);

	// the options, held for the whole game
	boolean castling = true;
	/**
	 * Rows, counted from a side's own back row, from which a pawn may step twice. With 2, a White
	 * pawn on row 1 passes 1 < 2.
	 */
	int doublesteprows = 2;

	ChessMoveChecker(ChessCanvas canvas) {
		columns = canvas.columns;
		rows = canvas.rows;
		board = canvas.board;
		// reset() makes a new checker at every take back and restart: the options carry over
		if (canvas.control != null) {
			castling = canvas.control.castling;
			doublesteprows = canvas.control.doublesteprows;
		}
	}

	/** The side a piece belongs to: 0 White, 1 Black, -1 for an empty square or a wall. */
	static int Owner(int piece) {
		// Odd codes give 0 and even ones 1: 11 gives 0, 12 gives 1.
		return (piece == 0 || piece == 1000) ? -1 : 1 - piece % 2;
	}

	boolean RightPlayer(int col, int row) {
		// Only the side that did not move last may move.
		return Owner(board[col][row]) == 1 - lastplayermoved;
	}

	/**
	 * The piece may go there by its rules, whatever check. With attack set, only the squares it
	 * takes on count: the pawn's diagonals, and no castling.
	 */
	boolean PieceMove(int sc, int sr, int ec, int er, boolean attack) {
		int color = Owner(board[sc][sr]);
		int dc = ec - sc, dr = er - sr;
		// Nothing moves onto a wall or its own piece, and an empty square or a wall has nothing to
		// move.
		if (color < 0 || board[ec][er] == 1000 || Owner(board[ec][er]) == color)
			return false;
		// Only the (1,2) and (2,1) jumps have squared length 5.
		boolean knight = dc * dc + dr * dr == 5;
		// Clear is reached only for straight lines and diagonals, the one shape it can walk.
		boolean rook = (dc == 0 || dr == 0) && Clear(sc, sr, ec, er);
		boolean bishop = Math.abs(dc) == Math.abs(dr) && Clear(sc, sr, ec, er);
		// Codes come in White/Black pairs, so (code + 1) / 2 gives the kind: 11 and 12 both give
		// 6.
		switch ((board[sc][sr] + 1) / 2) {
		case 1: // king
			// With attack set, castling is skipped, so Attacked, which Castling calls, never leads
			// back into it.
			return dc * dc + dr * dr <= 2 || !attack && Castling(sc, sr, ec, er, color);
		case 2: // queen
			return rook || bishop;
		case 3: // rook
			return rook;
		case 4: // knight
			return knight;
		case 5: // bishop
		case 16: // the L pieces
		case 17:
			return bishop;
		case 6: // pawn
			return Pawn(sc, sr, ec, er, color, attack);
		case 7: // chancellor
			return rook || knight;
		case 8: // marshal
			return bishop || knight;
		}
		return false;
	}

	/** No piece or wall stands between the two squares of a row, column or diagonal. */
	boolean Clear(int sc, int sr, int ec, int er) {
		// Precondition: the squares share a row, column or diagonal. For any other offset the walk
		// would miss the end square.
		int stepc = Integer.signum(ec - sc), stepr = Integer.signum(er - sr);
		for (int c = sc + stepc, r = sr + stepr; c != ec || r != er; c += stepc, r += stepr)
			if (board[c][r] != 0)
				return false;
		return true;
	}

	boolean Castling(int sc, int sr, int ec, int er, int color) {
		// Row 0 for White, the last row for Black.
		int back = (color == 0) ? 0 : rows - 1;
		int step = Integer.signum(ec - sc);
		int corner = (step > 0) ? columns - 1 : 0;
		boolean right = (step > 0) ? (color == 0 ? whiteshortcastling : blackshortcastling)
				: (color == 0 ? whitelongcastling : blacklongcastling);
		// 5 + color is that side's rook. Only the king's square and the square it crosses are
		// tested here; LegalMove rejects landing in check.
		return castling && right && Math.abs(ec - sc) == 2 && sr == back && er == back
				&& board[corner][back] == 5 + color && Clear(sc, sr, corner, back)
				&& !Attacked(sc, sr, 1 - color) && !Attacked(sc + step, sr, 1 - color);
	}

	boolean Pawn(int sc, int sr, int ec, int er, int color, boolean attack) {
		// White pawns go up the rows, Black ones down.
		int dir = (color == 0) ? 1 : -1;
		int dc = Math.abs(ec - sc), dr = er - sr;
		if (dc == 1 && dr == dir)
			// a capture, or en passant of the pawn that has just stepped past (ec, er)
			return attack || board[ec][er] != 0
					|| lastmove.startcol == ec && lastmove.endcol == ec && lastmove.endrow == sr
					&& lastmove.startrow == er + dir && board[ec][sr] == 23 - board[sc][sr];
		// A straight step never takes and never attacks.
		if (attack || dc != 0 || board[ec][er] != 0)
			return false;
		return dr == dir || dr == 2 * dir && board[sc][sr + dir] == 0
				&& ((color == 0) ? sr : rows - 1 - sr) < doublesteprows;
	}

	/** A piece of the color could take on the square. */
	boolean Attacked(int col, int row, int color) {
		// Empty squares count too, which castling needs for the square the king crosses.
		for (int i = 0; i < columns; i++)
			for (int j = 0; j < rows; j++)
				if (Owner(board[i][j]) == color && PieceMove(i, j, col, row, true))
					return true;
		return false;
	}

	boolean LegalMove(int sc, int sr, int ec, int er) {
		// The move is tried on the board and the state put back, so everything ends as it was.
		if (!PieceMove(sc, sr, ec, er, false))
			return false;
		int color = Owner(board[sc][sr]);
		BoardState before = new BoardState(this);
		DoMove(sc, sr, ec, er);
		boolean legal = !InCheck(color);
		SetBoard(before);
		return legal;
	}

	/** The legal moves of a color. */
	Vector Moves(int color) {
		// Each own piece is tried against every square: 64 LegalMove calls per piece on 8x8.
		Vector moves = new Vector();
		for (int sc = 0; sc < columns; sc++)
			for (int sr = 0; sr < rows; sr++)
				if (Owner(board[sc][sr]) == color)
					for (int ec = 0; ec < columns; ec++)
						for (int er = 0; er < rows; er++)
							if (LegalMove(sc, sr, ec, er))
								moves.addElement(new Move(sc, sr, ec, er));
		return moves;
	}

	void DoMove(Move m) {
		DoMove(m.startcol, m.startrow, m.endcol, m.endrow);
	}

	void DoMove(int sc, int sr, int ec, int er) {
		int piece = board[sc][sr];
		// en passant: a pawn going sideways onto an empty square takes the pawn beside it
		if ((piece == 11 || piece == 12) && sc != ec && board[ec][er] == 0)
			board[ec][sr] = 0;
		// castling: the rook goes to the square the king crossed
		if ((piece == 1 || piece == 2) && Math.abs(ec - sc) == 2) {
			int corner = (ec > sc) ? columns - 1 : 0;
			board[(sc + ec) / 2][sr] = board[corner][sr];
			board[corner][sr] = 0;
		}
		board[ec][er] = piece;
		board[sc][sr] = 0;
		// promotion to a queen on the far row
		if (piece == 11 && er == rows - 1 || piece == 12 && er == 0)
			board[ec][er] = piece - 8;
		// Taking a rook on its corner ends the right as well.
		whiteshortcastling &= piece != 1 && !Touches(columns - 1, 0, sc, sr, ec, er);
		whitelongcastling &= piece != 1 && !Touches(0, 0, sc, sr, ec, er);
		blackshortcastling &= piece != 2 && !Touches(columns - 1, rows - 1, sc, sr, ec, er);
		blacklongcastling &= piece != 2 && !Touches(0, rows - 1, sc, sr, ec, er);
		lastmove = new Move(sc, sr, ec, er);
		// Set from the piece moved, so the turn passes to the other side even after a move out of
		// turn.
		lastplayermoved = Owner(piece);
	}

	/** The move starts or ends on the corner. */
	static boolean Touches(int col, int row, int sc, int sr, int ec, int er) {
		return sc == col && sr == row || ec == col && er == row;
	}

	void SetBoard(BoardState s) {
		for (int i = 0; i < columns; i++)
			for (int j = 0; j < rows; j++)
				board[i][j] = s.board[i][j];
		whiteshortcastling = s.whiteshortcastling;
		blackshortcastling = s.blackshortcastling;
		whitelongcastling = s.whitelongcastling;
		blacklongcastling = s.blacklongcastling;
		lastplayermoved = s.lastplayermoved;
		lastmove = s.lastmove;
	}

	/** A side with no king is never in check. */
	boolean InCheck(int color) {
		for (int i = 0; i < columns; i++)
			for (int j = 0; j < rows; j++)
				if (board[i][j] == 1 + color)
					return Attacked(i, j, 1 - color);
		return false;
	}

	boolean Mated(int color) {
		return InCheck(color) && Moves(color).isEmpty();
	}

	boolean Stalemated(int color) {
		return !InCheck(color) && Moves(color).isEmpty();
	}

	public void DisableCastling() {
		castling = false;
	}

	public void DisableDoublePawnStep() {
		// 0 rows: no pawn may step twice.
		doublesteprows = 0;
	}

	public void DisableDoublePawnStep(int r) {
		doublesteprows = r;
	}
}
