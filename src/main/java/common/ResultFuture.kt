package common

import java.util.concurrent.Callable
import java.util.concurrent.FutureTask

// A Future completed by set(value).
class ResultFuture : FutureTask<Any?>(Callable { null }) {
    public override fun set(v: Any?) = super.set(v)
}
