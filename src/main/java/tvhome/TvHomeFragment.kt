/*
 * Two loading screens with no behaviour beyond LoadingFragment.
 */
package tvhome

import home.LoadingFragment

class TvHomeFragment : LoadingFragment()

class TvGridFragment : LoadingFragment()
