/*
 * A one-method callback in which count is the total now selected, and zero means none.
 */
package callback;

/** Told the number of selected items after every change of a picker grid's selection. */
public interface SelectionListener {
	void onSelectionChanged(int count);
}
