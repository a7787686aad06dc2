// Stand-in for androidx.activity's report-fully-drawn executor: holds the pending Runnable.
package androidx.activity

class k_2 {
    var v: Runnable? = null
}
