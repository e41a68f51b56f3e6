/*
 * Wraps a MainActivity call as a no-argument function: selector 0 returns activity.e(), any other
 * value returns activity.d().
 */
package app.location

import net.af0.where.MainActivity

class ActivityStateGetter(
    @JvmField val activity: MainActivity,
    @JvmField val selector: Int,
) : Function0<Any> {
    override fun invoke(): Any =
        when (selector) {
            0 -> activity.e()
            else -> activity.d()
        }
}
