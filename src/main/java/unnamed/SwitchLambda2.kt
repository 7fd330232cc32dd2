package unnamed

import android.content.Context
import java.util.concurrent.CancellationException

/**
 * A single Function1 that picks its behaviour from kind, with first and second as the captured
 * values for that branch. Their types depend on kind, so a mismatched pairing fails with
 * ClassCastException only when invoke runs.
 */
class SwitchLambda2(val first: Any?, val second: Any?, val kind: Byte) : Function1<Any?, Any?> {

    constructor(
        navigator: androidx.navigation.o?,
        options: androidx.navigation.l?,
        extras: androidx.navigation.o.a?
    ) : this(navigator, extras, 17)

    /**
     * The leading argument is discarded.
     */
    constructor(ignored: Any?, first: Any?, second: Any?, kind: Byte) : this(first, second, kind)

    override fun invoke(p1: Any?): Any? {
        // Kinds 0 to 28 each have a branch, and any other value runs the final else branch.
        when (this.kind.toInt()) {
            0 -> {
                val state = this.first as androidx.compose.ui.text.input.g
                val onValueChange = this.second as Function1<Any?, Any?>
                val old = p1 as androidx.compose.ui.text.input.g?
                val inputChanged = androidx.compose.foundation.text.a.a
                // onValueChange runs only when the incoming value differs from the held state.
                if (state != old) {
                    onValueChange.invoke(old)
                }
                return Unit
            }
            1 -> {
                val brush = this.first as androidx.compose.ui.graphics.u
                val style = this.second as androidx.compose.ui.graphics.i
                val `$this$drawWithCache` = p1 as androidx.compose.ui.graphics.drawscope.b
                `$this$drawWithCache`.Y0()
                androidx.compose.ui.graphics.drawscope.d.R(`$this$drawWithCache`, brush, style, 0f, null, 60)
                return Unit
            }
            2 -> {
                val brush = this.first as PathOutline
                val style = this.second as androidx.compose.ui.graphics.i
                val `$this$drawWithCache` = p1 as androidx.compose.ui.graphics.drawscope.b
                `$this$drawWithCache`.Y0()
                androidx.compose.ui.graphics.drawscope.d.R(`$this$drawWithCache`, brush.path, style, 0f, null, 60)
                return Unit
            }
            3 -> {
                val deferred = this.first as HandleOwner
                val maybeSelectHandle = this.second as RegisteredHandle
                val throwable = p1 as Throwable?
                (deferred.handles as HandleList).remove(maybeSelectHandle)
                return Unit
            }
            4 -> {
                val ogOnTextChanged = this.first as TextFieldCoreNode
                val textToSet = p1 as androidx.compose.ui.text.b
                // A read-only or disabled field changes nothing and reports false.
                return if (ogOnTextChanged.readOnly || !ogOnTextChanged.enabled) {
                    false
                } else {
                    val ic = ogOnTextChanged.state.inputSession
                    if (ic == null) {
                        val text = ogOnTextChanged.value.b()
                        val sb = ogOnTextChanged.value.b
                        val p = androidx.compose.ui.text.l.c
                        // The selection is packed with the start in the high 32 bits and the end
                        // in the low 32 bits. The selected span is replaced by the new text; with
                        // start 2 and end 5, characters 2 to 4 are replaced.
                        val newText = text.replaceRange((sb shr 32).toInt(), (sb and 0xffffffffL).toInt(), textToSet).toString()
                        val i2 = (ogOnTextChanged.value.b shr 32).toInt()
                        // The cursor lands right after the inserted text. Start 2 plus "abc"
                        // (length 3) gives offset 5.
                        val cursor = androidx.compose.ui.text.m.a(textToSet.g_2.length + i2)
                        ogOnTextChanged.state.onValueChange.invoke(androidx.compose.ui.text.input.g(newText, cursor))
                    } else {
                        // Composition is finished before the commit, so the commit does not
                        // replace the composing region. Under InputConnection semantics, a
                        // newCursorPosition of 1 puts the cursor after the committed text.
                        val receivedTextScross = listOf<EditCommand>(FinishComposingTextCommand(), CommitTextCommand(textToSet, 1))
                        val sb = ogOnTextChanged.state
                        val processor = sb.editProcessor
                        val onValueChange = sb.onValueChange
                        val value = processor.applyCommands(receivedTextScross)
                        // The input session gets the new value before onValueChange runs, so the
                        // IME and the field observe the same state.
                        ic.updateState(null, value)
                        onValueChange.invoke(value)
                    }
                    true
                }
            }
            5 -> {
                val event = this.first as DeltaDispatch
                val scrollObserverScope = this.second as ScrollableDragNode
                val delta = (p1 as PackedOffset).packedValue
                // With reverseDirection the delta is multiplied by -1f before the axis component
                // is taken.
                val scaled = androidx.compose.ui.geometry.b.k(if (scrollObserverScope.reverseDirection) -1f else 1f, delta)
                val orientation = scrollObserverScope.orientation
                val noOpScope = DragDefaults.noOpScope
                // Take the packed component that lies along the scroll axis
                val scrollAmount = Float.fromBits(
                    (if (orientation == Orientation.Vertical) scaled and 0xffffffffL else scaled shr 32).toInt()
                )
                when (event.variant) {
                    0 -> {
                        val barState = event.target as AnchoredDragState
                        val sliderState = barState.dragScope
                        val data = barState.offsetForDelta(scrollAmount)
                        val dragState = sliderState.state
                        // The offset is set directly and the velocity is reset to 0f.
                        dragState.offset.f(data)
                        dragState.velocity.f(0f)
                    }
                    1 -> {
                        (event.target as DeltaCallbackHolder).onDelta.invoke(scrollAmount)
                    }
                    else -> {
                        val consumed = event.target as DeltaConsumer
                        consumed.consume(scrollAmount)
                    }
                }
                return Unit
            }
            6 -> {
                val emittedState = this.first as androidx.compose.foundation.interaction.c
                val oldEmittedState = this.second as PendingInteraction
                val throwable = p1 as Throwable?
                emittedState.c(oldEmittedState)
                return Unit
            }
            7 -> {
                val source = this.first as EntryRegistry
                val ite = this.second as RegistryEntry
                val ktx = p1 as androidx.compose.runtime.p?
                source.entries.b(ite)
                // active is set to true only after the entry has been added.
                source.active.value = true
                return DisposableSwitch(source, ite, 3)
            }
            8 -> {
                val data = this.first as GridSpanProvider
                val lineProvider = this.second as MeasuredLineProvider
                val index = p1 as Int
                val grivvy = data.lineConfiguration(index)
                // Item indices run consecutively from firstItemIndex, one per span in the line.
                var beginning = grivvy.firstItemIndex
                val finish = grivvy.spans as List<*>
                val components = ArrayList<Any?>(finish.size)
                var running = 0
                for (renderedFocus in finish) {
                    val renderedFocusInt = (renderedFocus as androidx.compose.foundation.lazy.grid.b).b().toInt()
                    // Each child's constraints start at the sum of the spans before it. Spans [1,
                    // 2, 1] give start slots 0, 1 and 3.
                    val route = lineProvider.childConstraints(running, renderedFocusInt)
                    val pair = beginning to androidx.compose.ui.unit.a.a(route)
                    components.add(pair)
                    beginning++
                    running += renderedFocusInt
                }
                return components
            }
            9 -> {
                val la = this.first as MeasuredLineProvider
                val forQ = this.second as MeasuredItemProvider
                val index = p1 as Int
                val spanProvider = la.spanProvider
                val count = spanProvider.slotsPerLine
                val deref = spanProvider.spanOf(index)
                // A single item is always measured from slot 0 across its own span.
                val renderer = la.childConstraints(0, deref)
                return forQ.getAndMeasure(index, renderer, 0, deref, forQ.mainAxisSpacing)
            }
            10 -> {
                val initData = this.first as RegistryHolder
                val lmao = this.second
                val consumed = p1 as androidx.compose.runtime.p?
                initData.registry.i(lmao)
                val z = DisposableSwitch(initData, lmao, 4)
                return z
            }
            11 -> {
                val pickUpData = this.first as StateHolder
                val lig = this.second as RegistryKey
                val map = p1 as Map<Any?, Any?>
                val consumeData = RegistryHolder(pickUpData, map, lig)
                return consumeData
            }
            12 -> {
                val drawersCurrent = this.first as List<*>
                val bad = this.second as PlacementInfo
                val FDsWithOpen = p1 as androidx.compose.ui.layout.d0.a
                // A null result from zipWithOffsets is treated as an empty list, so nothing is
                // placed.
                val listOfRemovedSecond = PlacementUtils.zipWithOffsets(drawersCurrent, bad.offsetProviders) ?: emptyList<Any?>()
                for (removedDrawer in listOfRemovedSecond) {
                    val (p4, boogaloo) = removedDrawer as Pair<*, *>
                    androidx.compose.ui.layout.d0.a.y(
                        FDsWithOpen,
                        p4 as androidx.compose.ui.layout.d0,
                        if (boogaloo != null) ((boogaloo as Function0<*>).invoke() as androidx.compose.ui.unit.g).a else 0L
                    )
                }
                return Unit
            }
            13 -> {
                val start = this.second as Selection
                val m_confusion = this.first as SelectionPath
                val rat = p1 as TextLayoutState
                // The range covers the whole text, from 0 to its length.
                SelectionPathBuilder.appendRange(m_confusion, start, rat, 0, rat.layoutResult.a.text.g_2.length)
                return Unit
            }
            14 -> {
                val route = this.first as androidx.navigation.g
                val straightForward = this.second as androidx.navigation.f
                val options = p1 as androidx.navigation.m
                val wa = options.a
                // Enter and exit are zeroed before any popUpTo is configured.
                wa.enter = 0
                wa.exit = 0

                if (route is androidx.navigation.h) {
                    val startDestination = androidx.navigation.g.j
                    val kavc = NavDestinationUtils.hierarchy(route).iterator()
                    // The loop stops without popping at the first hierarchy entry that matches.
                    // Only an exhausted hierarchy leads to the pop below.
                    while (true) {
                        if (!kavc.hasNext()) {
                            // No destination of the route's hierarchy is the current parent: pop up to the outermost graph
                            val startDestinationId = androidx.navigation.h.l
                            val graph = straightForward.a()
                            // generateSequence keeps applying the step until it yields null, and
                            // last() takes the final non-null element.
                            val outermost = generateSequence<Any>(graph, NavSwitchLambda(18) as (Any) -> Any?).last() as androidx.navigation.g
                            options.a(outermost.e(), NavSwitchLambda(11))
                            break
                        }
                        val wuzing = kavc.next() as androidx.navigation.g
                        val current = straightForward.b.currentDestination()
                        if (wuzing == current?.f()) {
                            break
                        }
                    }
                }
                return Unit
            }
            15 -> {
                val noColor = this.first as androidx.compose.runtime.r0
                val colliderName = this.second as EffectTarget
                val widene = p1 as androidx.compose.runtime.p?
                val entryName = DisposableSwitch(noColor, colliderName, 6)
                return entryName
            }
            16 -> {
                val navController = this.first as androidx.navigation.k
                val screenDefiner = this.second as androidx.lifecycle.r
                val ktxProgramming = p1 as androidx.compose.runtime.p?

                val xd = navController.b

                val immutable = xd.lifecycleObserver
                // Rebinding happens only when the owner changes. The observer is removed from the
                // previous owner first, so it stays registered with one lifecycle at a time.
                if (screenDefiner != xd.lifecycleOwner) {
                    xd.lifecycleOwner?.lifecycle?.removeObserver(immutable)
                    xd.lifecycleOwner = screenDefiner
                    screenDefiner.lifecycle.addObserver(immutable)
                }

                val ehm = EffectResultSwitch(2)
                return ehm
            }
            17 -> {
                val entryBefore = this.first as androidx.navigation.o
                val wuzzerX = p1 as androidx.navigation.e

                val entryBefore1 = wuzzerX.g()
                // If g() returns null, the result is null and no transform is tried.
                return if (entryBefore1 == null) {
                    null
                } else {
                    val entryCreatedInto = wuzzerX.e()
                    val entryAfterTransform = entryBefore.c(entryBefore1)
                    if (entryAfterTransform == null) {
                        null
                    } else {
                        // An unchanged transform result returns the original entry. Any other
                        // result builds a new one from it.
                        if (entryAfterTransform == entryBefore1) {
                            wuzzerX
                        } else {
                            val doEntryHasChanged = entryBefore.b().a(entryAfterTransform, entryAfterTransform.b(wuzzerX.e()))
                            doEntryHasChanged
                        }
                    }
                }
            }
            18 -> {
                val slider = this.first as OffsetNode
                val magicable = this.second as androidx.compose.ui.layout.d0
                val slamming = p1 as androidx.compose.ui.layout.d0.a

                var naturalKav = slider.rtlAware
                val xPadding1 = slider.x
                // The two branches differ only in which placement call rtlAware selects. The
                // offsets are converted the same way in both.
                if (naturalKav) {
                    val overheadKav = slamming.E0(xPadding1)
                    val jumpKav = slamming.E0(slider.y)
                    androidx.compose.ui.layout.d0.a.C(slamming, magicable, overheadKav, jumpKav, 0f, 4, null)
                } else {
                    val overheadKav = slamming.E0(xPadding1)
                    val jumpKav = slamming.E0(slider.y)
                    androidx.compose.ui.layout.d0.a.x(slamming, magicable, overheadKav, jumpKav, 0f, 4, null)
                }
                return Unit
            }
            19 -> {
                val slider = this.first as PixelOffsetNode
                val magicable = this.second as androidx.compose.ui.layout.d0
                val slamming = p1 as androidx.compose.ui.layout.d0.a

                var naturalKav = slider.rtlAware
                val xPadding1 = slider.x
                val offset = 0.0f
                if (naturalKav) {
                    val overheadKav = slamming.E0(xPadding1)
                    val jumpKav = slamming.E0(slider.y)
                    androidx.compose.ui.layout.d0.a.C(slamming, magicable, overheadKav, jumpKav, offset, 4, null)
                } else {
                    val overheadKav = slamming.E0(xPadding1)
                    val jumpKav = slamming.E0(slider.y)
                    androidx.compose.ui.layout.d0.a.x(slamming, magicable, overheadKav, jumpKav, offset, 4, null)
                }
                return Unit
            }
            20 -> {
                val groundNode = this.first as androidx.compose.runtime.z
                val drawable = this.second as ArrayList<*>
                val slamming = p1 as androidx.compose.ui.layout.d0.a

                val rc = PlacementSwitchLambda(drawable, 1)
                // The flag is true only while rc.invoke runs and is reset right after.
                slamming.f_2 = true
                rc.invoke(slamming)
                slamming.f_2 = false

                val item = groundNode.value
                return Unit
            }
            21 -> {
                val main1 = this.first as RecomposerCore
                val osdkfioi = this.second as Throwable?
                val egdzsgrd = p1 as Throwable?

                synchronized(main1.stateLock) {
                    val thunk =
                        if (osdkfioi != null && egdzsgrd != null && egdzsgrd !is CancellationException) {
                            osdkfioi.addSuppressed(egdzsgrd)
                            osdkfioi
                        } else osdkfioi
                    main1.closeCause = thunk
                    main1.state.value = RecomposerState.ShutDown
                }
                return Unit
            }
            22 -> {
                val ultra = this.first as ResumableTask
                val wr = this.second as ResultListener?
                val thaAt = p1

                (ultra as CancellableTask).completeWith(thaAt)
                if (wr != null) {
                    wr.onResult(thaAt)
                }
                return Unit
            }
            23 -> {
                val new = this.first as ScrollLogicHolder
                val ticker = this.second as ScrollingLogic
                val dyel = p1 as PackedOffset

                var plonge = dyel.packedValue
                val takeOff1 = if (ticker.orientation == Orientation.Horizontal) {
                    val conditionLandingGear = androidx.compose.ui.geometry.b.c(plonge, 0.0f, 1)
                    conditionLandingGear
                } else {
                    val conditionLandingGear = androidx.compose.ui.geometry.b.c(plonge, 0.0f, 2)
                    conditionLandingGear
                }

                val nscroller = androidx.compose.ui.input.nestedscroll.d.a.a()
                val aurastate = new.logic
                // latestScrollSource is set before either path runs, because the overscroll path
                // reads it back from the logic holder.
                aurastate.latestScrollSource = nscroller

                // Let the overscroll effect wrap the scroll when the content can still move
                val ket = aurastate.overscrollEffect
                if (ket != null && (aurastate.scrollableState.d() || aurastate.scrollableState.c())) {
                    ket.a(takeOff1, aurastate.latestScrollSource, aurastate.performScrollForOverscroll)
                } else {
                    aurastate.dispatchScroll(aurastate.outerScope, takeOff1, nscroller)
                }
                return Unit
            }
            24 -> {
                val initTicker = this.first as kotlinx.coroutines.j
                val danger = this.second as TextActionHandler
                val langPrecise = p1 as androidx.compose.ui.text.b?

                kotlinx.coroutines.b.b(
                    initTicker,
                    null,
                    kotlinx.coroutines.l.UNDISPATCHED,
                    SuspendSwitchLambda(danger, langPrecise, null, 23),
                    1,
                    null
                )
                return Unit
            }
            25 -> {
                val evoKnife = this.first as SelectionManager
                val evoKnif2 = this.second as Function1<Any?, Any?>
                val maybeEvoCompiled = p1 as Selection?

                evoKnife.selection.value = maybeEvoCompiled
                if (maybeEvoCompiled != null) {
                    // With a null selection the handle offsets are not recomputed.
                    evoKnife.updateHandleOffsets()
                }
                evoKnif2.invoke(maybeEvoCompiled)
                return Unit
            }
            26 -> {
                val corpse = this.first as SelectionManager
                val bez = this.second as Context
                val badZ = p1 as ContextMenuScope

                // The separators bracket the added items.
                badZ.separator()
                val usableJumpmate = badZ.items
                val copyKind = MenuItemKind.Autofill
                val isTextSelected = corpse.canCopy()
                val moveCursorToEnd = SelectionAction(corpse, 5)
                val resources = bez.resources
                val moveCursorToStart = MenuClickHandler(moveCursorToEnd, null, 0)
                // Copy is offered only when canCopy() is true.
                if (isTextSelected) {
                    usableJumpmate.add(
                        MenuItem(
                            MenuItemKeys.COPY,
                            resources.getString(android.R.string.copy),
                            android.R.attr.actionModeCopyDrawable,
                            moveCursorToStart
                        )
                    ) //Copy
                }
                val selectAllKind = MenuItemKind.Autofill
                val registrar = corpse.registrar
                val selectables = registrar.sort(corpse.requireContainerCoordinates())
                // True when every selectable with text is already fully selected
                var everythingSelected = true
                for (i in 0 until selectables.size) {
                    val selectable = selectables[i] as MultiWidgetSelectable
                    val selectableText = selectable.getText()
                    // Selectables with empty text are skipped. If no selectable has text,
                    // everythingSelected stays true and Select all is not offered.
                    if (selectableText.g_2.length != 0) {
                        val selection = registrar.subselections().b(selectable.selectableId) as Selection?
                        if (selection == null ||
                            Math.abs(selection.start.offset - selection.end.offset) != selectableText.g_2.length
                        ) {
                            everythingSelected = false
                            break
                        }
                    }
                }
                val moveCursorToStart2 = SelectionAction(corpse, 6)
                val moveCursorToEnd2 = SelectionAction(corpse, 7)
                val context2 = bez.resources
                val selectAll = MenuClickHandler(moveCursorToEnd2, moveCursorToStart2, 0)
                if (!everythingSelected) {
                    usableJumpmate.add(
                        MenuItem(
                            MenuItemKeys.SELECT_ALL,
                            context2.getString(android.R.string.selectAll),
                            android.R.attr.actionModeSelectAllDrawable,
                            selectAll
                        )
                    ) //Select all
                }
                badZ.separator()
                return Unit
            }
            27 -> {
                val sliderState = this.first as androidx.compose.runtime.z
                val sliderStateNameOld = this.second as androidx.compose.foundation.interaction.c
                val sliderStateNameNew = p1 as androidx.compose.runtime.p?

                return DisposableSwitch(sliderState, sliderStateNameOld, 7)
            }
            28 -> {
                val item = this.first as TextLinkScope
                val old = this.second as AnnotationRange
                val `$this$drawWithContent` = p1 as androidx.compose.ui.graphics.p

                val currentlySelectedAcordingToMeSkrew = item.text
                val information = item.layoutResultState

                val informationNomatic = information.value as androidx.compose.ui.text.j?
                val theProbability = informationNomatic?.a
                val malevolence = theProbability?.text

                val bar: androidx.compose.ui.graphics.u? = if (currentlySelectedAcordingToMeSkrew == malevolence) {
                    val predictedObject = information.value as androidx.compose.ui.text.j?
                    if (predictedObject != null) {
                        val collectedValues = predictedObject.b
                        val linkRange = TextLinkScope.rangeInLayout(old, predictedObject)
                        if (linkRange != null) {
                            val jarSongs = linkRange.end
                            val jarLetters = linkRange.start
                            val getholderValue = predictedObject.j(jarLetters, jarSongs)
                            val varintName = predictedObject.b(jarLetters)
                            // The end of the range is exclusive, so the last character is at end -
                            // 1.
                            val varintNameTwo = jarSongs - 1
                            val varintNameHalfTwo = predictedObject.b(varintNameTwo)
                            // Uses the smaller x of the first and last character only when the
                            // range sits on one line. A range spanning lines starts at 0f, so the
                            // clip reaches back to the line start.
                            val left = if (collectedValues.lineForOffset(jarLetters) == collectedValues.lineForOffset(varintNameTwo)) {
                                Math.min(varintNameHalfTwo.a, varintName.a)
                            } else {
                                0f
                            }
                            val top = varintName.b_4
                            // Packs left into the high 32 bits and top into the low 32 bits as raw
                            // float bits. For example, left 2f and top 5f give
                            // 0x40000000_40A00000.
                            val packed = (left.toRawBits().toLong() shl 32) or (top.toRawBits().toLong() and 0xffffffffL)
                            // Flipping both sign bits negates the packed offset, moving the path to the origin
                            getholderValue.o(
                                androidx.compose.ui.geometry.b.b(
                                    androidx.compose.ui.geometry.b.b(packed) xor 0x8000000080000000uL.toLong()
                                )
                            )
                            getholderValue
                        } else {
                            null
                        }
                    } else {
                        null
                    }
                } else {
                    null
                }

                if (bar != null) {
                    val nikaKav = PathClipShape(bar)
                    `$this$drawWithContent`.n0(nikaKav)
                    `$this$drawWithContent`.s(true)
                }
                return Unit
            }
            else -> {
                val text = this.first as AnnotationRange
                val annotatedString = (this.second as LinkInteractionState).stateFlags
                val resolver = p1 as LinkStyleTarget

                val spanStyles = text.item as androidx.compose.ui.text.d
                val textRange = spanStyles.b()
                val a = textRange?.a
                // Bits 1, 2 and 4 of the flags gate the three style sources, and each later one is
                // merged through c(). Flags 3 use only the first two.
                var underStyle = if ((annotatedString.c() and 1) != 0) spanStyles.b()?.b else null
                if (a != null) {
                    underStyle = a.c(underStyle)
                }
                var style = if ((annotatedString.c() and 2) != 0) spanStyles.b()?.c else null
                if (underStyle != null) {
                    style = underStyle.c(style)
                }
                var paragraphStyle: androidx.compose.ui.text.i? = null
                if ((annotatedString.c() and 4) != 0) {
                    val pressedStyles = spanStyles.b()
                    if (pressedStyles != null) {
                        paragraphStyle = pressedStyles.d
                    }
                }
                val conKit = if (style != null) style.c(paragraphStyle) else paragraphStyle

                val watermelonSubCricleThing = kotlin.jvm.internal.k.a()
                val const_string = resolver.text
                val annotatedString_Lengths = LinkStyleLambda(watermelonSubCricleThing, text, conKit, 12)
                val body = androidx.compose.ui.text.b.a(const_string)
                val ranges = body.h

                val text_size = ranges.size
                for (kicks in 0 until text_size) {
                    val charles = ranges[kicks] as androidx.compose.ui.text.a
                    val messageValue = annotatedString_Lengths.invoke(charles.a(Int.MIN_VALUE)) as AnnotationRange

                    val cib = messageValue.item
                    val goober = messageValue.start
                    val fract = messageValue.end
                    val frac = messageValue.tag
                    // Each range is overwritten in place with the start, end, item and tag that
                    // the transform returns.
                    ranges[kicks] = androidx.compose.ui.text.a(goober, fract, cib, frac)
                }
                // styledText is assigned once, after every range has been rewritten.
                resolver.styledText = body.i()
                return Unit
            }
        }
    }
}
