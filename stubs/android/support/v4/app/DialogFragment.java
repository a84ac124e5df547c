package android.support.v4.app;

/**
 * Stand-in for the support library's DialogFragment (the support library is not served): the
 * platform's dialog fragment, shown with the manager that FragmentActivity hands out.
 */
public class DialogFragment extends android.app.DialogFragment {
}
