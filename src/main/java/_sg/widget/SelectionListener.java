package _sg.widget;

/**
 * Hears which row of a list was selected.
 */
public interface SelectionListener {
    void onSelected(int position);
}
