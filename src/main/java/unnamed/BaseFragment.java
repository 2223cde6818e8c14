package unnamed;

import androidx.fragment.app.Fragment;

/**
 * Base of the widget gallery fragments.
 */
public abstract class BaseFragment extends Fragment {
}
