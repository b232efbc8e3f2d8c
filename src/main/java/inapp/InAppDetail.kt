/*
 * Carries one in-app message's content, delay and enter/exit animations. Position and margin are
 * body properties, so they default to 0, stay mutable, and are left out of equals, hashCode, copy
 * and toString.
 */
package inapp

data class InAppDetail(
    val id: Long,
    val type: Int,
    val base: String,
    val html: String,
    val delay: Int,
    val anim: InAppAnimation
) {
    data class InAppAnimation(
        val animIn: AnimationDirection,
        val animOut: AnimationDirection
    ) {
        override fun toString(): String {
            return "Animation(animIn=$animIn, animOut=$animOut)"
        }
    }

    var position = 0
    var margin:Int = 0

    override fun toString(): String {
        return "InAppDetailEntity(id=$id, type=$type, base=$base, html=$html, delay=$delay, anim=$anim)"
    }
}
