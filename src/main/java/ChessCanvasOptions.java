public class ChessCanvasOptions extends ChessCanvas {

	int optioncase;

	// loads the options from the applet parameters

	public void loadoptions() {
		// The "option" parameter is required. Only value 1 does anything: it turns off castling
		// and the double pawn step.
		optioncase = Integer.parseInt(getParameter("option"));
		if (optioncase == 1) {
			DisableCastling();
			DisableDoublePawnStep();
		}
	}

}
