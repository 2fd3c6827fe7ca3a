package emailapp.mail;

/**
 * A row of a LabeledList: label is what is returned when it is picked, value what is shown.
 */
public class LabeledValue {
	public String label;
	public String value;

	public LabeledValue(String label, String value) {
		this.label = label;
		this.value = value;
	}
}
