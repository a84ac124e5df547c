package android.support.v4.app;

/**
 * Stand-in for the support library's Fragment (the support library is not served): the
 * platform's fragment, which already has getContext() and getChildFragmentManager().
 */
public class Fragment extends android.app.Fragment {
}
