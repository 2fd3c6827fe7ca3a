package emailapp.ui;

/**
 * An element drawn at a horizontal offset from the left margin.
 */
public interface ChoiceElement {
	void setOffset(int offset);
}
