/**
 * Snapshots a ChessMoveChecker's position, with its grid, castling flags, last mover and last
 * move. ChessCanvas pushes one before each player move and pops it to take that move back.
 */
class BoardState {

	int board[][];
	boolean whiteshortcastling;
	boolean blackshortcastling;
	boolean whitelongcastling;
	boolean blacklongcastling;
	int lastplayermoved;
	Move lastmove;

	BoardState(ChessMoveChecker cmc) {
		whiteshortcastling = cmc.whiteshortcastling;
		blackshortcastling = cmc.blackshortcastling;
		whitelongcastling = cmc.whitelongcastling;
		blacklongcastling = cmc.blacklongcastling;
		lastplayermoved = cmc.lastplayermoved;
		// A new Move is built so the snapshot does not share the checker's Move object.
		lastmove = new Move(cmc.lastmove.startcol, cmc.lastmove.startrow, cmc.lastmove.endcol, cmc.lastmove.endrow);
		board = new int[ChessMoveChecker.columns][ChessMoveChecker.rows];
		// The grid is copied cell by cell so later moves on the checker leave this snapshot
		// unchanged.
		for (int i = 0; i < ChessMoveChecker.columns; i++)
			for (int j = 0; j < ChessMoveChecker.rows; j++)
				board[i][j] = cmc.board[i][j];
	}
}
