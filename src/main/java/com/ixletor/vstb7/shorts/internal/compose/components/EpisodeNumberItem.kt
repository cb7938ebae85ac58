/*
 * Draws one episode tile: z0_2.b builds a clickable surface from onClick, a modifier made from 53,
 * 50 and an 8-unit corner shape, and Color.secondary when selected or Color.background_3
 * otherwise. Inside, a box shows the episode number, a lock_keyhole icon when not unlocked, and a
 * nested box with WaveformVisualizer when selected. EpisodeNumberItem first folds changed and
 * defaults into dirty, skips the body when every slot reads unchanged, then registers a restart
 * lambda that calls itself with bit 0 set. EpisodeNumberItemPreview shows episode 1, unselected
 * and locked, with a remembered no-op handler.
 */
package com.ixletor.vstb7.shorts.internal.compose.components

import a4.m0_2
import androidx.compose.foundation.layout.m_2
import androidx.compose.foundation.layout.p_2
import androidx.compose.ui.d_2
import b2.f1_2
import b2.s_2
import b2.z0_2
import com.ixletor.vstb7.shorts.R
import com.ixletor.vstb7.shorts.internal.compose.atoms.WaveformVisualizer
import com.ixletor.vstb7.shorts.internal.theme.Color
import com.ixletor.vstb7.shorts.internal.theme.Type
import e2.g4_2
import e2.l2_2
import e2.l_2
import e2.o_2
import ic0.g0_2
import k4.i_2
import n4.h_2
import v2.c_2
import vc0.a_2

/**
 * defaults bits 1, 2, 4 and 8 mark number, isSelected, isUnlocked and onClick as defaulted; only
 * the isUnlocked default changes the output, by forcing it to false.
 */
internal fun EpisodeNumberItem(
      number: Int,
      isSelected: Boolean,
      isUnlocked: Boolean, // Determines if the lock icon should be shown
      onClick: a_2<g0_2>,
      composer: l_2,
      changed: Int,
      defaults: Int,
) {
  // dirty packs one slot per parameter: number under mask 6, isSelected 0x30, isUnlocked 0x180,
  // onClick 0xc00. A slot already nonzero in changed is kept as it is.
  var dirty = changed
  val restartComposer = composer.g(-1289612895)
  if ((defaults and 1) != 0) {
      dirty = changed or 6
  } else if ((changed and 6) == 0) {
      // When number's slot is empty, restartComposer.c(number) picks 4 on true or 2 on false; the
      // later slots use 32/16, 256/128 and 2048/1024 the same way with a and C.
      dirty = (if (restartComposer.c(number)) 4 else 2) or changed
  }
  if ((defaults and 2) != 0) {
      dirty = dirty or 0x30
  } else if ((changed and 0x30) == 0) {
      dirty = dirty or if (restartComposer.a(isSelected)) 32 else 16
  }
  // Kept as a val because it is tested again in the body to replace isUnlocked with false.
  val unlockedDefault = defaults and 4
  if (unlockedDefault != 0) {
      dirty = dirty or 0x180
  } else if ((changed and 0x180) == 0) {
      dirty = dirty or if (restartComposer.a(isUnlocked)) 256 else 128
  }
  if ((defaults and 8) != 0) {
      dirty = dirty or 0xc00
  } else if ((changed and 0xc00) == 0) {
      dirty = dirty or if (restartComposer.C(onClick)) 2048 else 1024
  }
  // A var because a defaulted isUnlocked becomes false below, and the restart lambda passes this
  // value back in.
  var unlocked = isUnlocked
  // Skip when no parameter changed and the composer allows skipping
  if ((dirty and 0x493) == 1170 && restartComposer.h()) {
      // Reached when dirty masked by 0x493 is 1170, which is 2|16|128|1024, every slot at its
      // false value. A restart sets bit 0, giving 1171, so the body always runs then.
      restartComposer.J()
  } else {
      if (unlockedDefault != 0) {
          unlocked = false
      }
      // The body is bracketed by o_2.U, with key -1289612895 and dirty, and o_2.T, each only when
      // o_2.M() is true.
      if (o_2.M()) {
          o_2.U(
              -1289612895,
              dirty,
              -1,
              "com.ixletor.vstb7.shorts.internal.compose.components.EpisodeNumberItem (EpisodeNumberItem.kt:40)",
          )
      }
      val cornerRadius = 8f
      // The same 8-unit shape is built twice: once as z0_2.b's shape argument and once inside the
      // modifier through c_2.a.
      val shape = v1.g_2.c(h_2.j(cornerRadius))
      val backgroundColor = if (isSelected) Color.secondary else Color.background_3
      val modifier = c_2.a(p_2.k(d_2.a_5, h_2.j(53f), h_2.j(50f)), v1.g_2.c(h_2.j(cornerRadius)))
      // (dirty shr 9) and 0xe moves onClick's slot from bits 10-11 down to bits 1-2: slot 2048
      // gives 4 and slot 1024 gives 2.
      z0_2.b(
          onClick,
          modifier,
          false,
          shape,
          backgroundColor,
          0L,
          0f,
          0f,
          null,
          null,
          m2.d_2.e(38166764, true, { itemComposer: l_2, itemChanged: Int ->
              if ((itemChanged and 3) == 2 && itemComposer.h()) {
                  // The content lambda uses the same test as EpisodeSelectorHeaderBarLambda:
                  // itemChanged 2 with itemComposer.h() true ends here.
                  itemComposer.J()
              } else {
                  if (o_2.M()) {
                      o_2.U(
                          38166764,
                          itemChanged,
                          -1,
                          "com.ixletor.vstb7.shorts.internal.compose.components.EpisodeNumberItem.<anonymous> (EpisodeNumberItem.kt:51)",
                      )
                  }
                  val modifierCompanion = d_2.a_5
                  val fillModifier = p_2.c(modifierCompanion, 0f, 1, null)
                  val alignment = r2.d_2.a
                  val contentAlignment = alignment.e()
                  // Outer box holding the number, the lock icon and the waveform
                  val measurePolicy = androidx.compose.foundation.layout.d_2.g(contentAlignment, false)
                  // The outer box node is opened in a fixed order: F, then M(factory) when e() is
                  // true or q() otherwise. The updater then writes the measure policy, local map,
                  // key hash and modifier. The t() at the end closes the box.
                  val compositeKeyHash = e2.h_2.a(itemComposer, 0)
                  val localMap = itemComposer.p()
                  val materializedModifier = androidx.compose.ui.c_2.e(itemComposer, fillModifier)
                  val nodeCompanion = q3.g_2.o
                  val factory = nodeCompanion.a()
                  // When itemComposer.j() is not an e2.d_2, e2.h_2.c() runs before the node is
                  // started.
                  if (itemComposer.j() !is e2.d_2) {
                      e2.h_2.c()
                  }
                  itemComposer.F()
                  if (itemComposer.e()) {
                      itemComposer.M(factory)
                  } else {
                      itemComposer.q()
                  }
                  val updater = g4_2.a(itemComposer)
                  g4_2.b(updater, measurePolicy, nodeCompanion.c())
                  g4_2.b(updater, localMap, nodeCompanion.e())
                  val setCompositeKeyHash = nodeCompanion.b()
                  // The key hash is written only when e() is true or the stored A() value differs,
                  // so an unchanged hash skips r and K.
                  if (updater.e() || updater.A() != compositeKeyHash) {
                      updater.r(compositeKeyHash)
                      updater.K(compositeKeyHash, setCompositeKeyHash)
                  }
                  g4_2.b(updater, materializedModifier, nodeCompanion.d())
                  val boxScope = androidx.compose.foundation.layout.f_2.a
                  // The label is number in plain decimal, for example 12 becomes "12".
                  val label = number.toString()
                  // The style starts from Type.bodyMedium, with d4.y_2.y.a() as the fourth
                  // argument.
                  val style = m0_2.c(
                      Type.bodyMedium, 0L, 0L, d4.y_2.y.a(), null, null, null, null,
                      0L, null, null, null, 0L, null, null, null, 0, 0, 0L, null, null, null, 0, 0, null,
                      16777211, null,
                  )
                  f1_2.b(
                      label, null, Color.primary, 0L, null, null, null, 0L, null,
                      i_2.h(i_2.b.a()), 0L, 0, false, 0, 0, null, style, itemComposer, 384, 0, 65018,
                  )
                  // The U/O pair runs whether or not the icon is drawn, so the group opens and
                  // closes on every pass.
                  itemComposer.U(-248862428)
                  // The icon appears only when unlocked is false, and that includes a defaulted
                  // isUnlocked.
                  if (!unlocked) {
                      val lockIcon = v3.c_2.c(R.drawable.lock_keyhole, itemComposer, 0)
                      val lockTint = Color.background_7
                      s_2.a(
                          lockIcon,
                          "Locked",
                          m_2.i(boxScope.c(p_2.i(modifierCompanion, h_2.j(20f)), alignment.n()), h_2.j(6f)),
                          lockTint,
                          itemComposer,
                          3120,
                          0,
                      )
                  }
                  itemComposer.O()
                  itemComposer.U(-248852305)
                  // This opens a second box node with the same F, M-or-q, updater and t sequence
                  // as the outer box. It sits in the group keyed -248852305.
                  if (isSelected) {
                      val waveformSize = 30f
                      val waveformModifier =
                          m_2.i(boxScope.c(p_2.i(modifierCompanion, h_2.j(waveformSize)), alignment.c()), h_2.j(8f))
                      val waveformMeasurePolicy = androidx.compose.foundation.layout.d_2.g(alignment.c(), false)
                      val waveformKeyHash = e2.h_2.a(itemComposer, 0)
                      val waveformLocalMap = itemComposer.p()
                      val waveformMaterialized = androidx.compose.ui.c_2.e(itemComposer, waveformModifier)
                      val waveformFactory = nodeCompanion.a()
                      if (itemComposer.j() !is e2.d_2) {
                          e2.h_2.c()
                      }
                      itemComposer.F()
                      if (itemComposer.e()) {
                          itemComposer.M(waveformFactory)
                      } else {
                          itemComposer.q()
                      }
                      val waveformUpdater = g4_2.a(itemComposer)
                      g4_2.b(waveformUpdater, waveformMeasurePolicy, nodeCompanion.c())
                      g4_2.b(waveformUpdater, waveformLocalMap, nodeCompanion.e())
                      val setWaveformKeyHash = nodeCompanion.b()
                      if (waveformUpdater.e() || waveformUpdater.A() != waveformKeyHash) {
                          waveformUpdater.r(waveformKeyHash)
                          waveformUpdater.K(waveformKeyHash, setWaveformKeyHash)
                      }
                      g4_2.b(waveformUpdater, waveformMaterialized, nodeCompanion.d())
                      WaveformVisualizer(
                          p_2.f(modifierCompanion, h_2.j(waveformSize)), 0, 0f, 0f, 0, 0L, itemComposer, 6, 62,
                      )
                      itemComposer.t()
                  }
                  // O closes the waveform group, then t closes the outer box, in the reverse of
                  // the order they were opened.
                  itemComposer.O()
                  itemComposer.t()
                  if (o_2.M()) {
                      o_2.T()
                  }
              }
              // g0_2.a is returned from both branches of the lambda.
              g0_2.a
          }, restartComposer, 54) as vc0.p_2<l_2, Int, g0_2>,
          restartComposer,
          (dirty shr 9) and 0xe,
          6,
          996,
      )
      if (o_2.M()) {
          o_2.T()
      }
  }
  // k() returns a scope or null. When it returns a scope, scope.a stores a lambda that calls
  // EpisodeNumberItem again with l2_2.a(changed or 1), the same defaults, and unlocked rather than
  // isUnlocked.
  val scope = restartComposer.k()
  if (scope != null) {
      scope.a { nextComposer: l_2, _: Int ->
          EpisodeNumberItem(number, isSelected, unlocked, onClick, nextComposer, l2_2.a(changed or 1), defaults)
          g0_2.a
      }
  }
}

private fun EpisodeNumberItemPreview(composer: l_2, changed: Int) {
  val restartComposer = composer.g(1388281974)
  // Only changed 0 together with restartComposer.h() true takes J(); a restart passes changed or
  // 1, so it always redraws.
  if (changed == 0 && restartComposer.h()) {
      restartComposer.J()
  } else {
      if (o_2.M()) {
          o_2.U(
              1388281974,
              changed,
              -1,
              "com.ixletor.vstb7.shorts.internal.compose.components.EpisodeNumberItemPreview (EpisodeNumberItem.kt:92)",
          )
      }
      restartComposer.U(-214995783)
      // Remembered no-op click handler
      var onClick = restartComposer.A()
      // The stored value is compared with l_2.a.a(). Only on a match is a new handler made and
      // written back with r, so later passes reuse it.
      if (onClick == l_2.a.a()) {
          onClick = a_2<g0_2> { g0_2.a }
          restartComposer.r(onClick)
      }
      restartComposer.O()
      // 3510 is 0xDB6, so every slot of EpisodeNumberItem's changed is already nonzero and c, a
      // and C are never called. 3510 masked by 0x493 gives 1170, the value that allows skipping.
      EpisodeNumberItem(1, false, false, onClick as a_2<g0_2>, restartComposer, 3510, 0)
      if (o_2.M()) {
          o_2.T()
      }
  }
  // This is the same restart registration as in EpisodeNumberItem, passing changed or 1 through
  // l2_2.a.
  val scope = restartComposer.k()
  if (scope != null) {
      scope.a { nextComposer: l_2, _: Int ->
          EpisodeNumberItemPreview(nextComposer, l2_2.a(changed or 1))
          g0_2.a
      }
  }
}
