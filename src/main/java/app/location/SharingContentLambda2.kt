/*
 * Implements a three-argument function whose `variant` field picks one of two bodies. Variant 0
 * renders a header line and, when the boolean in `second` is true, one text line for each string
 * in the `first` list. Every other variant picks a cached or newly built icon from the
 * SharingState in `first`, then emits that icon, an `r.c_2.a` call with a 4f value and the
 * `second` string as a label. Both bodies take their composer and changed flags from the second
 * and third arguments and never read the first.
 */
package app.location

/**
 * Content lambdas of the sharing screen: variant 0 is the collapsible event list item,
 * any other variant is the content of the sharing state button.
 */
class SharingContentLambda2(
    val variant: Int,
    val first: Any?,
    val second: Any?
) : (Any?, Any?, Any?) -> Any? {

    /**
     * The casts on composerArg, changedArg, first and second throw ClassCastException if a caller
     * passes other types, so each variant's caller must supply exactly the types cast below.
     */
    override fun invoke(receiver: Any?, composerArg: Any?, changedArg: Any?): Any? {
        when (variant) {
            0 -> {
                val composer = composerArg as G.p_2
                val changed = (changedArg as Number).toInt()
                // When changed masked with 0x11 equals 16 and composer.A() returns true, only
                // composer.O() runs and nothing is emitted. For example, changed = 16 takes this
                // path if A() agrees, while changed = 17 or 0 always renders.
                if ((changed and 0x11) == 16 && composer.A()) {
                    composer.O()
                } else {
                    val expanded = second as G.c0_2
                    val events = first as List<String>
                    // With the list collapsed and three events, the header is the result of
                    // F0.o_2.i(3, "▸ Events (", ")"); when expanded, the count is dropped and the
                    // fixed text is used.
                    val header = if (expanded.value as Boolean) "▾ Events" else F0.o_2.i(events.size, "▸ Events (", ")")
                    val headerStyle = (composer.k(D.U1_2.a) as D.S1_2).o
                    val fontFamily = E0.p_2.c
                    // Header colour depends on whether any event mentions FAIL, DESYNC or STORAGE.
                    val headerColor: Long
                    // any stops at the first event for which one of the three A0 checks is true,
                    // and that event selects colour w. An empty list, or no match, selects colour
                    // s.
                    if (events.any {
                            b4.n_2.A0(it, "FAIL", false) || b4.n_2.A0(it, "DESYNC", false)
                                || b4.n_2.A0(it, "STORAGE", false)
                        }) {
                        // Each branch opens with T under its own key and closes with p(false)
                        // before leaving, so the pairs stay balanced whichever colour is chosen.
                        composer.T(-95424677)
                        headerColor = (composer.k(D.J_2.a) as D.G_2).w
                        composer.p(false)
                    } else {
                        composer.T(-95316208)
                        headerColor = (composer.k(D.J_2.a) as D.G_2).s
                        composer.p(false)
                    }
                    val modifier = S.m_2.a
                    val horizontalPadding = 4f
                    val headerModifier = androidx.compose.foundation.layout.b_2.g(modifier, horizontalPadding, 8f, 0.0f, 0.0f, 12)
                    composer.T(5004770)
                    // The value from J() is reused unless it is identical to G.l_2.a; only then is
                    // a StateActionLambda(expanded, 7) created and handed to c0. The T/p(false)
                    // pair around this lookup must stay balanced.
                    var toggle = composer.J()
                    if (toggle === G.l_2.a) {
                        toggle = StateActionLambda(expanded, 7)
                        composer.c0(toggle)
                    }
                    val onToggle = toggle as () -> Unit
                    composer.p(false)
                    // The header gets headerModifier wrapped by a_2.d together with onToggle,
                    // which binds the toggle to the header line itself, plus the themed style and
                    // the colour chosen above.
                    D.R1_2.b(
                        header, androidx.compose.foundation.a_2.d(headerModifier, false, null, onToggle, 7), headerColor, 0L,
                        fontFamily, 0L, 0L, 0, false, 0, 0, headerStyle, composer, 0, 0, 65464
                    )
                    // The list body runs only when expanded holds true, so a collapsed item emits
                    // nothing but the header.
                    if (expanded.value as Boolean) {
                        // Column of event lines, emitted as a layout node.
                        val listModifier = androidx.compose.foundation.layout.b_2.g(modifier, horizontalPadding, 2f, 0.0f, 0.0f, 12)
                        val measurePolicy = r.q_2.a(r.j_2.c, S.b_2.r, composer, 0)
                        val compoundKeyHash = composer.P
                        val localMap = composer.m()
                        val materialized = S.a_2.c(composer, listModifier)
                        val factory = q0.i_2.b
                        // W() is followed by either l(factory) or f0(), depending on O_3, and this
                        // block is only closed by p(true) after the loop; the two calls must stay
                        // paired.
                        composer.W()
                        if (composer.O_3) {
                            composer.l(factory)
                        } else {
                            composer.f0()
                        }
                        G.d_2.O(composer, q0.i_2.e, measurePolicy)
                        G.d_2.O(composer, q0.i_2.d, localMap)
                        val setKeyHash = q0.i_2.f
                        // F0.o_2.t runs when O_3 is true or when J() differs from compoundKeyHash,
                        // so it is skipped when the stored value already matches.
                        if (composer.O_3 || composer.J() != compoundKeyHash) {
                            F0.o_2.t(compoundKeyHash, composer, compoundKeyHash, setKeyHash)
                        }
                        G.d_2.O(composer, q0.i_2.c, materialized)
                        composer.T(2127666534)
                        // Each event gets its own text call inside the T(2127666534)/p(false)
                        // pair; an empty list leaves the node with no children.
                        for (event in events) {
                            val eventStyle = (composer.k(D.U1_2.a) as D.S1_2).o
                            val eventColor: Long
                            // This is the header's three-string test, negated: an event matching
                            // none of the strings gets colour s and any match gets w. An event
                            // that triggers the test therefore shares its colour with the header.
                            if (!b4.n_2.A0(event, "FAIL", false) && !b4.n_2.A0(event, "DESYNC", false)
                                && !b4.n_2.A0(event, "STORAGE", false)) {
                                composer.T(953568503)
                                eventColor = (composer.k(D.J_2.a) as D.G_2).s
                                composer.p(false)
                            } else {
                                composer.T(953436226)
                                eventColor = (composer.k(D.J_2.a) as D.G_2).w
                                composer.p(false)
                            }
                            D.R1_2.b(
                                event, null, eventColor, 0L, fontFamily, 0L, 0L, 0, false, 0, 0, eventStyle, composer, 0, 0,
                                65466
                            )
                        }
                        // p(false) closes the loop's T pair and p(true) closes the node opened by
                        // W(); they close in reverse order of opening.
                        composer.p(false)
                        composer.p(true)
                    }
                }
            }
            else -> {
                val composer = composerArg as G.p_2
                val changed = (changedArg as Number).toInt()
                if ((changed and 0x11) == 16 && composer.A()) {
                    composer.O()
                } else {
                    // Icon vectors are built on first use and cached.
                    val icon: f0.e_2
                    // SHARING and SHARING_LIMITED share one icon, while SHARING_OFF and PAUSED
                    // share another; any other SharingState throws D3.g_2, so nothing is emitted
                    // for it.
                    when (first as SharingState) {
                        SharingState.SHARING, SharingState.SHARING_LIMITED -> {
                            // a.a_2.a_3 holds the built icon. When it is null, the path is drawn
                            // once, turned into an icon by builder.b() and stored back, so later
                            // calls skip the drawing.
                            val cached = a.a_2.a_3
                            if (cached != null) {
                                icon = cached
                            } else {
                                val builder = f0.d_2("Filled.LocationOn")
                                val fill = Z.S_2(Z.v_2.b)
                                val path = D4.m_2(5)
                                path.o(12.0F, 2.0F)
                                path.h(8.13F, 2.0F, 5.0F, 5.13F, 5.0F, 9.0F)
                                path.i(0.0F, 5.25F, 7.0F, 13.0F, 7.0F, 13.0F)
                                path.p(7.0F, -7.75F, 7.0F, -13.0F)
                                path.i(0.0F, -3.87F, -3.13F, -7.0F, -7.0F, -7.0F)
                                path.g()
                                path.o(12.0F, 11.5F)
                                path.i(-1.38F, 0.0F, -2.5F, -1.12F, -2.5F, -2.5F)
                                path.p(1.12F, -2.5F, 2.5F, -2.5F)
                                path.p(2.5F, 1.12F, 2.5F, 2.5F)
                                path.p(-1.12F, 2.5F, -2.5F, 2.5F)
                                path.g()
                                f0.d_2.a(builder, path.f, fill)
                                icon = builder.b()
                                a.a_2.a_3 = icon
                            }
                        }
                        SharingState.SHARING_OFF, SharingState.PAUSED -> {
                            // This uses the same check-then-store caching as above, but holds the
                            // icon in V3.a_2.a.
                            val cached = V3.a_2.a
                            if (cached != null) {
                                icon = cached
                            } else {
                                val builder = f0.d_2("Filled.LocationOff")
                                val fill = Z.S_2(Z.v_2.b)
                                val path = D4.m_2(5)
                                path.o(12.0F, 6.5F)
                                path.i(1.38F, 0.0F, 2.5F, 1.12F, 2.5F, 2.5F)
                                path.i(0.0F, 0.74F, -0.33F, 1.39F, -0.83F, 1.85F)
                                path.n(3.63F, 3.63F)
                                path.i(0.98F, -1.86F, 1.7F, -3.8F, 1.7F, -5.48F)
                                path.i(0.0F, -3.87F, -3.13F, -7.0F, -7.0F, -7.0F)
                                path.i(-1.98F, 0.0F, -3.76F, 0.83F, -5.04F, 2.15F)
                                path.n(3.19F, 3.19F)
                                path.i(0.46F, -0.52F, 1.11F, -0.84F, 1.85F, -0.84F)
                                path.g()
                                path.o(16.37F, 16.1F)
                                path.n(-4.63F, -4.63F)
                                path.n(-0.11F, -0.11F)
                                path.m(3.27F, 3.0F)
                                path.m(2.0F, 4.27F)
                                path.n(3.18F, 3.18F)
                                path.h(5.07F, 7.95F, 5.0F, 8.47F, 5.0F, 9.0F)
                                path.i(0.0F, 5.25F, 7.0F, 13.0F, 7.0F, 13.0F)
                                path.p(1.67F, -1.85F, 3.38F, -4.35F)
                                path.m(18.73F, 21.0F)
                                path.m(20.0F, 19.73F)
                                path.n(-3.63F, -3.63F)
                                path.g()
                                f0.d_2.a(builder, path.f, fill)
                                icon = builder.b()
                                V3.a_2.a = icon
                            }
                        }
                        else -> throw D3.g_2()
                    }
                    // The icon is passed with null as its second argument and a modifier from
                    // c_2.e with 16f. r.c_2.a with a 4f value is then emitted between the icon and
                    // the label.
                    D.a0_2.a(icon, null, androidx.compose.foundation.layout.c_2.e(S.m_2.a, 16f), 0L, composer, 432, 8)
                    r.c_2.a(composer, androidx.compose.foundation.layout.c_2.i(4f))
                    // The label uses the n field of the themed style object, whereas variant 0
                    // uses its o field.
                    val labelStyle = (composer.k(D.U1_2.a) as D.S1_2).n
                    D.R1_2.b(
                        second as String, null, 0L, 0L, null, 0L, 0L, 0, false, 0, 0, labelStyle, composer, 0, 0, 65534
                    )
                }
            }
        }
        // Both variants fall through to here, so invoke returns Unit unless the state branch
        // threw.
        return Unit
    }
}
