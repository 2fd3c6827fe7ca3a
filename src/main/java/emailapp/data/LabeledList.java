package emailapp.data;

/**
 * A list of labelled entries with one selected entry. labels name the entries, values are their
 * display texts, and each entry may carry raw data (a String[][] of name and value columns, or a
 * Vector of LabeledValue) that getRawValue gives for the selected one.
 */
public class LabeledList {
	public static final int COLUMN_COUNT = 2;
	public static final int COL_NAME = 0;
	public static final int COL_VALUE = 1;

	private final String[] labels;
	private final String[] values;
	private final Object[] raws;
	private int selected;

	public LabeledList(String[] labels, String[] values, Object[] raws) {
		this.labels = labels;
		this.values = values;
		this.raws = raws;
	}

	public Object getRawValue() {
		return raws != null && selected < raws.length ? raws[selected] : null;
	}

	public String[] getLabels() {
		return labels;
	}

	public String[] getValues() {
		return values;
	}

	public int getSelectedIndex() {
		return selected;
	}

	/** Moves the selection by shift entries; a result outside the list leaves it unchanged. */
	public void setSelectedIndex(int shift) {
		int i = selected + shift;
		if (i >= 0 && i < labels.length)
			selected = i;
	}

	/** Index of the entry labelled s, or -1. */
	public int indexOf(String s) {
		for (int i = 0; i < labels.length; i++)
			if (labels[i].equals(s))
				return i;
		return -1;
	}
}
