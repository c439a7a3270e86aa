import java.util.Vector;

/**
 * Chooses the computer's move: a mate when there is one, else the move whose worst outcome after
 * the other side's reply counts the most material. The checker is left as it was found.
 */
class ComputerPlayer {

	/**
	 * Returns the void move when the color has no legal move; otherwise the first move always
	 * beats MIN_VALUE.
	 */
	static Move findmove(ChessCanvas canvas, ChessMoveChecker cmc, int color) {
		Move best = new Move(-1, -1, -1, -1);
		int bestworst = Integer.MIN_VALUE;
		BoardState before = new BoardState(cmc);
		Vector moves = cmc.Moves(color);
		for (int n = 0; n < moves.size(); n++) {
			cmc.DoMove((Move) moves.elementAt(n));
			BoardState after = new BoardState(cmc);
			Vector replies = cmc.Moves(1 - color);
			// no reply: a mate beats everything, a stalemate counts as it stands
			int worst = (replies.isEmpty() && !cmc.InCheck(1 - color)) ? Material(cmc, color)
					: Integer.MAX_VALUE;
			for (int k = 0; k < replies.size(); k++) {
				cmc.DoMove((Move) replies.elementAt(k));
				worst = Math.min(worst, Material(cmc, color));
				// Back to the position after our move before the next reply.
				cmc.SetBoard(after);
			}
			// Back to the start, so the checker ends as it was found.
			cmc.SetBoard(before);
			// ties go to the first move found
			if (worst > bestworst) {
				bestworst = worst;
				best = (Move) moves.elementAt(n);
			}
		}
		return best;
	}

	/** The material of the color less the other side's. */
	static int Material(ChessMoveChecker cmc, int color) {
		int count = 0;
		for (int i = 0; i < ChessMoveChecker.columns; i++)
			for (int j = 0; j < ChessMoveChecker.rows; j++) {
				int owner = ChessMoveChecker.Owner(cmc.board[i][j]);
				// Empty squares and walls belong to no side, and kings are worth 0. White queen
				// and pawn against a Black rook count 9 + 1 - 5 = 5 for White.
				if (owner >= 0)
					count += (owner == color ? 1 : -1) * Value(cmc.board[i][j]);
			}
		return count;
	}

	static int Value(int piece) {
		switch ((piece + 1) / 2) {
		case 2: // queen
			return 9;
		case 3: // rook
			return 5;
		case 4: // knight
		case 5: // bishop
		case 16: // the L pieces
		case 17:
			return 3;
		case 6: // pawn
			return 1;
		case 7: // chancellor
			return 8;
		case 8: // marshal
			return 7;
		}
		return 0;
	}
}
