/*
 * Bundles thirteen small actions into one zero-argument function object: a() branches on kind and
 * casts the three stored slots subject, operand and extra to whatever that branch expects. The
 * kind, and so the behaviour, is fixed at construction, and a() never reassigns the slots. A kind
 * paired with slots of the wrong types fails with a ClassCastException only when a() runs. Some
 * branches return Unit, others true, a new object, a certificate list, a value from bounds.h or
 * null.
 */
package app.work

import java.security.cert.Certificate
import java.security.cert.X509Certificate
import kotlin.coroutines.resume
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref

class ActionLambda(
    val subject: Any?,
    val operand: Any?,
    val extra: Any?,
    val kind: Int,
) : Lambda<Any?>(0), T3.a_2<Any?> {

    /**
     * The cast to Lambda throws ClassCastException for any boundsProvider that is not a Lambda,
     * and kind 12 routes the call to the else branch.
     */
    constructor(requester: u.i_2, node: q0.g0_2, boundsProvider: T3.a_2<*>) :
        this(requester, node, boundsProvider as Lambda<*>, 12)

    /**
     * Any kind outside 0 to 11, not only 12, falls through to the else branch.
     */
    override fun a(): Any? = when (kind) {
        0 -> {
            val list = S4.b_2.u(subject as app.work2.D_2)
            // The job is built from the literal name "location_service_keepalive", the KEEP
            // constant and the list from S4.b_2.u, then run at once.
            val job = A1.p_2(
                operand as A1.u_2,
                "location_service_keepalive",
                z1.j_2.KEEP,
                list,
            )
            J1.e_2(job, extra as I1.c_2).run()
            Unit
        }
        1 -> {
            val sheetState = subject as D.D1_2
            // The launch happens only when invoke returns true for Hidden; otherwise nothing runs,
            // and the result is Unit either way.
            if (sheetState.a.d.invoke(D.E1_2.Hidden) as Boolean) {
                val job = e4.E_2.v(operand as o3.a_2, null, null, D.H0_2(sheetState, null), 3)
                job.E(D.I0_2(sheetState, extra as T3.a_2<*>, 0))
            }
            Unit
        }
        2 -> {
            if ((subject as D.D1_2).a.d.invoke(D.E1_2.Expanded) as Boolean) {
                e4.E_2.v(operand as o3.a_2, null, null, D.P0_2(extra as D.D1_2, null), 3)
            }
            // Returns true whether or not the Expanded check passed.
            true
        }
        3 -> D.D1_2(subject as L0.b_2, operand as D.E1_2, extra as T3.d_2<D.E1_2, Boolean>)
        4 -> {
            val cleaner = (subject as D4.e_2).b
            val list = operand as List<Certificate>
            // When b is null the input list is used unchanged; in both cases each element is cast,
            // so a certificate that is not X509 throws during map.
            val result = if (cleaner != null) {
                cleaner.m(extra as String, list)
            } else {
                list
            }
            result.map { it as X509Certificate }
        }
        5 -> {
            // Unlike kind 4, a null b here throws NullPointerException.
            val cleaner = (subject as D4.e_2).b!!
            val list = (operand as D4.l_2).a()
            cleaner.m((extra as D4.a_2).h.d, list)
        }
        6 -> {
            val shape = (operand as n.p_2).t
            val node = extra as q0.H_2
            val outline = shape.c(node.f.b(), node.getLayoutDirection(), node)
            (subject as Ref.ObjectRef<Z.I_2>).element = outline
            Unit
        }
        7 -> {
            val node = subject as p.l_2
            val requests = node.v
            // Entries are taken from the end of the vector: null bounds, or bounds that E0
            // accepts, resume the entry and remove it, and the first bounds E0 rejects stop the
            // loop with that entry left in place.
            while (requests.a.m()) {
                val vector = requests.a
                if (vector.l()) {
                    throw NoSuchElementException("MutableVector is empty.")
                }
                val bounds = (vector.f[vector.h - 1] as p.h_2).a.a() as Y.d_2?
                if (bounds != null && !node.E0(bounds, node.z)) {
                    break
                }
                (vector.o(vector.h - 1) as p.h_2).b.resume(Unit)
            }
            // y is cleared only when D0 gives bounds and E0 accepts them.
            if (node.y) {
                val visibleBounds = node.D0()
                if (visibleBounds != null && node.E0(visibleBounds, node.z)) {
                    node.y = false
                }
            }
            val offset = p.l_2.C0(node, extra as p.d_2)
            (operand as p.e1_2).e = offset
            Unit
        }
        8 -> {
            val delegate = subject as q0.L_2
            // j is reset before four passes over the same vector.
            delegate.B_2.j = 0
            val mutableVector = delegate.B_2.a.v()
            val objects = mutableVector.f
            var n = 0
            val size = mutableVector.h
            // Saves m into l and sets m to Int.MAX_VALUE, so pass three can tell which entries got
            // a new m during t0().j().
            while (n < size) {
                val nodeCoordinator = (objects[n] as q0.F_2).E.s!!
                nodeCoordinator.l = nodeCoordinator.m
                nodeCoordinator.m = Int.MAX_VALUE
                if (nodeCoordinator.n == q0.D_2.InLayoutBlock) {
                    nodeCoordinator.n = q0.D_2.NotUsed
                }
                n++
            }
            val mutableVector2 = delegate.B_2.a.v()
            val objects2 = mutableVector2.f
            var n2 = 0
            val size2 = mutableVector2.h
            // Throws IllegalStateException if any u is null, before any work is done.
            while (n2 < size2) {
                val nodeCoordinator2 = (objects2[n2] as q0.F_2).E.s!!
                checkNotNull(nodeCoordinator2.u)
                n2++
            }
            val parentState = delegate.P().P
            val layoutDelegate = extra as q0.Q_2
            // The parent's m flag is pushed to every non-null child state before t0().j() and
            // cleared after it; P is read again after the call.
            if (parentState != null) {
                val m = parentState.m
                val children = layoutDelegate.a.n() as I.a_2
                for (n3 in 0 until children.f.h) {
                    val childState = ((children.get(n3) as q0.F_2).D.c as q0.g0_2).I0()
                    if (childState != null) {
                        childState.m = m
                    }
                }
            }
            (operand as q0.s_2).t0().j()
            if (delegate.P().P != null) {
                val children = layoutDelegate.a.n() as I.a_2
                for (n4 in 0 until children.f.h) {
                    val childState = ((children.get(n4) as q0.F_2).D.c as q0.g0_2).I0()
                    if (childState != null) {
                        childState.m = false
                    }
                }
            }
            val mutableVector3 = delegate.B_2.a.v()
            val objects3 = mutableVector3.f
            var n5 = 0
            val size3 = mutableVector3.h
            while (n5 < size3) {
                val nodeCoordinator3 = (objects3[n5] as q0.F_2).E.s!!
                // g0 runs when m was not set again and l held another value: l=2 with m still
                // MAX_VALUE calls it, and l=MAX_VALUE does not.
                if (nodeCoordinator3.l != nodeCoordinator3.m && nodeCoordinator3.m == Int.MAX_VALUE) {
                    nodeCoordinator3.g0()
                }
                n5++
            }
            val mutableVector4 = delegate.B_2.a.v()
            val objects4 = mutableVector4.f
            var n6 = 0
            val size4 = mutableVector4.h
            while (n6 < size4) {
                val nodeCoordinator4 = (objects4[n6] as q0.F_2).E.s!!
                nodeCoordinator4.u.c = false
                n6++
            }
            Unit
        }
        9 -> {
            (subject as q0.g0_2).E0(operand as Z.s_2, extra as c0.b_2)
            Unit
        }
        10 -> {
            val view = subject as r0.a_2
            view.removeOnAttachStateChangeListener(operand as r0.y_2)
            // Unregisters the listener from the view, then removes extra from the collection
            // reached through i0.c_2.A(view).
            i0.c_2.A(view).a.remove(extra as A.r_2)
            Unit
        }
        11 -> {
            val key = (subject as G.E_2).getValue() as s.f_2
            val owner = operand as s.u_2
            val value = (owner.d.e as t.v_2).getValue() as Y3.g_2
            val pair = T4.e_2(value, key)
            // The result of s.i_2 becomes the return value of a().
            s.i_2(owner, key, extra as s.c_2, pair)
        }
        else -> {
            val node = operand as q0.g0_2
            val requester = subject as u.i_2
            val bounds = u.i_2.C0(requester, node, extra as T3.a_2<*>)
            // A null from C0 is returned unchanged.
            if (bounds != null) {
                val scrollNode = requester.s
                // A z equal to 0L makes this branch throw IllegalStateException.
                if (L0.j_2.a(scrollNode.z, 0L)) {
                    throw IllegalStateException("Expected BringIntoViewRequester to not be used before parents are placed.")
                }
                // Flipping both sign bits negates the two packed float components
                bounds.h(scrollNode.G0(bounds, scrollNode.z) xor 0x8000000080000000uL.toLong())
            } else {
                null
            }
        }
    }
}
