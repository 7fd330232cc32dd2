/*
 * Backs about thirty unrelated callbacks with one Function1: invoke switches on the kind byte and
 * runs one of twenty-nine numbered branches, or a fallback for every other value. Each branch
 * casts the captures first and second, and the argument passed to invoke, to the types it needs.
 * The creator must therefore pair each kind with matching captures, and every caller must pass a
 * matching argument, or a ClassCastException is thrown on invoke. Branches cover text editing,
 * drawing, scroll deltas, grid measuring, navigation, placement, recomposer shutdown, selection
 * menus and link styling. Several branches return further switch objects (DisposableSwitch,
 * PlacementSwitchLambda, SelectionAction and others) whose own kind codes carry the rest of the
 * behaviour.
 */
package unnamed

import android.content.Context
import java.util.concurrent.CancellationException

/**
 * Neither capture nor kind is checked at construction, so a wrong pairing shows up only at the
 * first invoke.
 */
class SwitchLambda2(val first: Any?, val second: Any?, val kind: Byte) : Function1<Any?, Any?> {

    /**
     * Stores the navigator as first, the extras as second and fixes kind at 17; the options
     * argument is not kept.
     */
    constructor(
        navigator: androidx.navigation.o?,
        options: androidx.navigation.l?,
        extras: androidx.navigation.o.a?
    ) : this(navigator, extras, 17)

    /**
     * Drops its first parameter and forwards the remaining three unchanged to the primary
     * constructor.
     */
    constructor(ignored: Any?, first: Any?, second: Any?, kind: Byte) : this(first, second, kind)

    /**
     * The type of arg depends on kind, and each branch casts it itself; branches return Unit, a
     * Boolean, a list, a measured item, a back stack entry, null or a new holder object.
     */
    override fun invoke(arg: Any?): Any? {
        when (this.kind.toInt()) {
            0 -> {
                // Calls onValueChange only when newValue differs from the held value by equals.
                // first is cast as non-null, so a null argument always counts as a change and is
                // passed on as null.
                val state = this.first as androidx.compose.ui.text.input.g
                val onValueChange = this.second as Function1<Any?, Any?>
                val newValue = arg as androidx.compose.ui.text.input.g?
                val inputChanged = androidx.compose.foundation.text.a.a
                if (state != newValue) {
                    onValueChange.invoke(newValue)
                }
                return Unit
            }
            1 -> {
                // Draws the path in first with the style in second, calling Y0 on the scope before
                // the draw call.
                val brush = this.first as androidx.compose.ui.graphics.u
                val style = this.second as androidx.compose.ui.graphics.i
                val scope = arg as androidx.compose.ui.graphics.drawscope.b
                scope.Y0()
                androidx.compose.ui.graphics.drawscope.d.R(scope, brush, style, 0f, null, 60)
                return Unit
            }
            2 -> {
                // Same drawing steps as kind 1; the path is read from a PathOutline instead of
                // being captured directly.
                val outline = this.first as PathOutline
                val style = this.second as androidx.compose.ui.graphics.i
                val scope = arg as androidx.compose.ui.graphics.drawscope.b
                scope.Y0()
                androidx.compose.ui.graphics.drawscope.d.R(scope, outline.path, style, 0f, null, 60)
                return Unit
            }
            3 -> {
                // Removes the captured handle from the owner's list on every call, whether or not
                // a Throwable arrives.
                val owner = this.first as HandleOwner
                val handle = this.second as RegisteredHandle
                val throwable = arg as Throwable?
                (owner.handles as HandleList).remove(handle)
                return Unit
            }
            4 -> {
                // Returns false and leaves the text untouched when the node is read-only or
                // disabled; otherwise it inserts textToSet and returns true.
                val node = this.first as TextFieldCoreNode
                val textToSet = arg as androidx.compose.ui.text.b
                return if (node.readOnly || !node.enabled) {
                    false
                } else {
                    // Two paths: with no input session the text is spliced into the current value
                    // directly, and with a session the change goes through the edit processor.
                    val session = node.state.inputSession
                    if (session == null) {
                        val text = node.value.b()
                        val selection = node.value.b
                        val p = androidx.compose.ui.text.l.c
                        // The selection Long carries its start in the high 32 bits and its end in
                        // the low 32. For "hello" with start 2 and end 5, inserting "XY" gives
                        // "heXY". replaceRange throws IndexOutOfBoundsException when end is less
                        // than start.
                        val newText = text.replaceRange((selection shr 32).toInt(), (selection and 0xffffffffL).toInt(), textToSet).toString()
                        val selectionStart = (node.value.b shr 32).toInt()
                        // Puts the cursor just after the inserted text, at selection start plus
                        // the inserted length: 2 + 2 = 4 in the example above.
                        val cursor = androidx.compose.ui.text.m.a(textToSet.g_2.length + selectionStart)
                        node.state.onValueChange.invoke(androidx.compose.ui.text.input.g(newText, cursor))
                    } else {
                        // The composing text is finished before the commit, and both commands go
                        // into one applyCommands call, so one combined value results.
                        val commands = listOf<EditCommand>(FinishComposingTextCommand(), CommitTextCommand(textToSet, 1))
                        val fieldState = node.state
                        val processor = fieldState.editProcessor
                        val onValueChange = fieldState.onValueChange
                        val value = processor.applyCommands(commands)
                        // The session is updated with the new value before onValueChange sees it.
                        session.updateState(null, value)
                        onValueChange.invoke(value)
                    }
                    true
                }
            }
            5 -> {
                // Handles one drag delta: it flips the sign when reverseDirection is set, reads
                // the axis component, then routes the amount by event.variant.
                val event = this.first as DeltaDispatch
                val dragNode = this.second as ScrollableDragNode
                val delta = (arg as PackedOffset).packedValue
                // The factor passed with the packed delta is -1 when reverseDirection is set and 1
                // otherwise.
                val scaled = androidx.compose.ui.geometry.b.k(if (dragNode.reverseDirection) -1f else 1f, delta)
                val orientation = dragNode.orientation
                val noOpScope = DragDefaults.noOpScope
                // Take the packed component that lies along the scroll axis
                val scrollAmount = Float.fromBits(
                    (if (orientation == Orientation.Vertical) scaled and 0xffffffffL else scaled shr 32).toInt()
                )
                // Variant 0 drives an anchored drag state, variant 1 calls a callback, and every
                // other variant hands the amount to a DeltaConsumer.
                when (event.variant) {
                    0 -> {
                        val anchoredState = event.target as AnchoredDragState
                        val dragScope = anchoredState.dragScope
                        // The new offset comes from offsetForDelta, and velocity is written as 0
                        // after each delta.
                        val offset = anchoredState.offsetForDelta(scrollAmount)
                        val dragState = dragScope.state
                        dragState.offset.f(offset)
                        dragState.velocity.f(0f)
                    }
                    1 -> {
                        (event.target as DeltaCallbackHolder).onDelta.invoke(scrollAmount)
                    }
                    else -> {
                        val consumer = event.target as DeltaConsumer
                        consumer.consume(scrollAmount)
                    }
                }
                return Unit
            }
            6 -> {
                // Calls c on the interactions object with the captured interaction, whether or not
                // a Throwable arrives.
                val interactions = this.first as androidx.compose.foundation.interaction.c
                val interaction = this.second as PendingInteraction
                val throwable = arg as Throwable?
                interactions.c(interaction)
                return Unit
            }
            7 -> {
                // Adds the entry and sets active to true, then returns a DisposableSwitch of kind
                // 3 over the same registry and entry.
                val registry = this.first as EntryRegistry
                val entry = this.second as RegistryEntry
                val effectScope = arg as androidx.compose.runtime.p?
                registry.entries.b(entry)
                registry.active.value = true
                return DisposableSwitch(registry, entry, 3)
            }
            8 -> {
                // Builds one grid line: each span is paired with its item index and constraints
                // for the slots it covers. For spans 1, 2, 1 starting at item 10, the calls are
                // childConstraints(0,1), (1,2) and (3,1) for items 10, 11 and 12.
                val spanProvider = this.first as GridSpanProvider
                val lineProvider = this.second as MeasuredLineProvider
                val index = arg as Int
                val line = spanProvider.lineConfiguration(index)
                var itemIndex = line.firstItemIndex
                val spans = line.spans as List<*>
                // The list is sized to the span count, so a line with no spans returns an empty
                // list.
                val items = ArrayList<Any?>(spans.size)
                var startSlot = 0
                for (span in spans) {
                    val spanSize = (span as androidx.compose.foundation.lazy.grid.b).b().toInt()
                    val constraints = lineProvider.childConstraints(startSlot, spanSize)
                    val pair = itemIndex to androidx.compose.ui.unit.a.a(constraints)
                    items.add(pair)
                    itemIndex++
                    startSlot += spanSize
                }
                return items
            }
            9 -> {
                // Measures a single item: its constraints start at slot 0 and cover the item's own
                // span, and the provider's mainAxisSpacing is passed along.
                val lineProvider = this.first as MeasuredLineProvider
                val itemProvider = this.second as MeasuredItemProvider
                val index = arg as Int
                val spanProvider = lineProvider.spanProvider
                val slotsPerLine = spanProvider.slotsPerLine
                val span = spanProvider.spanOf(index)
                val constraints = lineProvider.childConstraints(0, span)
                return itemProvider.getAndMeasure(index, constraints, 0, span, itemProvider.mainAxisSpacing)
            }
            10 -> {
                // Calls i on the holder's registry with the key, then returns a DisposableSwitch
                // of kind 4 over the same holder and key.
                val holder = this.first as RegistryHolder
                val key = this.second
                val effectScope = arg as androidx.compose.runtime.p?
                holder.registry.i(key)
                return DisposableSwitch(holder, key, 4)
            }
            11 -> {
                // Builds a RegistryHolder from the state holder, the argument map and the key; the
                // map cast is unchecked.
                val stateHolder = this.first as StateHolder
                val key = this.second as RegistryKey
                val map = arg as Map<Any?, Any?>
                return RegistryHolder(stateHolder, map, key)
            }
            12 -> {
                // Places each placeable at the offset its provider yields. A null from
                // zipWithOffsets becomes an empty list, so nothing is placed.
                val placeables = this.first as List<*>
                val info = this.second as PlacementInfo
                val placementScope = arg as androidx.compose.ui.layout.d0.a
                val placements = PlacementUtils.zipWithOffsets(placeables, info.offsetProviders) ?: emptyList<Any?>()
                for (placement in placements) {
                    val (placeable, offset) = placement as Pair<*, *>
                    // A provider is called at placement time; a missing provider places at offset
                    // 0L.
                    androidx.compose.ui.layout.d0.a.y(
                        placementScope,
                        placeable as androidx.compose.ui.layout.d0,
                        if (offset != null) ((offset as Function0<*>).invoke() as androidx.compose.ui.unit.g).a else 0L
                    )
                }
                return Unit
            }
            13 -> {
                // Appends the selection path over the whole laid-out text, from offset 0 to the
                // text's length.
                val selection = this.second as Selection
                val path = this.first as SelectionPath
                val layoutState = arg as TextLayoutState
                SelectionPathBuilder.appendRange(path, selection, layoutState, 0, layoutState.layoutResult.a.text.g_2.length)
                return Unit
            }
            14 -> {
                // Sets anim enter and exit to 0 on every call; the hierarchy walk runs only when
                // route is an androidx.navigation.h.
                val route = this.first as androidx.navigation.g
                val controller = this.second as androidx.navigation.f
                val options = arg as androidx.navigation.m
                val anim = options.a
                anim.enter = 0
                anim.exit = 0

                if (route is androidx.navigation.h) {
                    val startDestination = androidx.navigation.g.j
                    val hierarchy = NavDestinationUtils.hierarchy(route).iterator()
                    // The loop stops at the first destination equal to the current destination's
                    // f() and then leaves options unchanged.
                    while (true) {
                        if (!hierarchy.hasNext()) {
                            // No destination of the route's hierarchy is the current parent: pop up to the outermost graph
                            val startDestinationId = androidx.navigation.h.l
                            val graph = controller.a()
                            // generateSequence applies NavSwitchLambda(18) until it returns null,
                            // and last() takes the final non-null element from the controller's
                            // graph.
                            val outermost = generateSequence<Any>(graph, NavSwitchLambda(18) as (Any) -> Any?).last() as androidx.navigation.g
                            options.a(outermost.e(), NavSwitchLambda(11))
                            break
                        }
                        val destination = hierarchy.next() as androidx.navigation.g
                        val current = controller.b.currentDestination()
                        if (destination == current?.f()) {
                            break
                        }
                    }
                }
                return Unit
            }
            15 -> {
                // Does no work on entry and returns a DisposableSwitch of kind 6 over the state
                // and target.
                val state = this.first as androidx.compose.runtime.r0
                val target = this.second as EffectTarget
                val effectScope = arg as androidx.compose.runtime.p?
                return DisposableSwitch(state, target, 6)
            }
            16 -> {
                // Moves the controller's lifecycle observer to the given owner and returns
                // EffectResultSwitch(2).
                val navController = this.first as androidx.navigation.k
                val lifecycleOwner = this.second as androidx.lifecycle.r
                val effectScope = arg as androidx.compose.runtime.p?

                val controllerImpl = navController.b

                val observer = controllerImpl.lifecycleObserver
                // Only a different owner triggers the move. The observer is removed from the old
                // owner (if there is one) before the new owner is stored and gets it, so calling
                // again with the same owner does not register twice.
                if (lifecycleOwner != controllerImpl.lifecycleOwner) {
                    controllerImpl.lifecycleOwner?.lifecycle?.removeObserver(observer)
                    controllerImpl.lifecycleOwner = lifecycleOwner
                    lifecycleOwner.lifecycle.addObserver(observer)
                }

                return EffectResultSwitch(2)
            }
            17 -> {
                // Maps a back stack entry to its navigated result. It returns null when the entry
                // has no destination or when navigator.c gives null.
                val navigator = this.first as androidx.navigation.o
                val backStackEntry = arg as androidx.navigation.e

                val destination = backStackEntry.g()
                return if (destination == null) {
                    null
                } else {
                    val arguments = backStackEntry.e()
                    val navigatedToDestination = navigator.c(destination)
                    if (navigatedToDestination == null) {
                        null
                    } else {
                        // When navigator.c returns the same destination, the original entry is
                        // returned as is; otherwise a new entry is built through navigator.b().a
                        // with the entry's arguments passed through b.
                        if (navigatedToDestination == destination) {
                            backStackEntry
                        } else {
                            navigator.b().a(navigatedToDestination, navigatedToDestination.b(backStackEntry.e()))
                        }
                    }
                }
            }
            18 -> {
                // Both coordinates are converted with the scope's E0. rtlAware selects the C
                // placement call over x; the other arguments are the same.
                val node = this.first as OffsetNode
                val placeable = this.second as androidx.compose.ui.layout.d0
                val scope = arg as androidx.compose.ui.layout.d0.a

                var rtlAware = node.rtlAware
                val x = node.x
                if (rtlAware) {
                    val xPx = scope.E0(x)
                    val yPx = scope.E0(node.y)
                    androidx.compose.ui.layout.d0.a.C(scope, placeable, xPx, yPx, 0f, 4, null)
                } else {
                    val xPx = scope.E0(x)
                    val yPx = scope.E0(node.y)
                    androidx.compose.ui.layout.d0.a.x(scope, placeable, xPx, yPx, 0f, 4, null)
                }
                return Unit
            }
            19 -> {
                // Same steps as kind 18 for a PixelOffsetNode, passing an explicit 0.0f in the
                // same argument position.
                val node = this.first as PixelOffsetNode
                val placeable = this.second as androidx.compose.ui.layout.d0
                val scope = arg as androidx.compose.ui.layout.d0.a

                var rtlAware = node.rtlAware
                val x = node.x
                val offset = 0.0f
                if (rtlAware) {
                    val xPx = scope.E0(x)
                    val yPx = scope.E0(node.y)
                    androidx.compose.ui.layout.d0.a.C(scope, placeable, xPx, yPx, offset, 4, null)
                } else {
                    val xPx = scope.E0(x)
                    val yPx = scope.E0(node.y)
                    androidx.compose.ui.layout.d0.a.x(scope, placeable, xPx, yPx, offset, 4, null)
                }
                return Unit
            }
            20 -> {
                val trigger = this.first as androidx.compose.runtime.z
                val placeables = this.second as ArrayList<*>
                val scope = arg as androidx.compose.ui.layout.d0.a

                // The placement lambda of kind 1 places the captured placeables.
                val placeAll = PlacementSwitchLambda(placeables, 1)
                // The flag is true only while placeAll.invoke runs and is reset right after.
                scope.f_2 = true
                placeAll.invoke(scope)
                scope.f_2 = false

                val item = trigger.value
                return Unit
            }
            21 -> {
                // Shuts the recomposer down under stateLock, so closeCause and the ShutDown state
                // are written together.
                val recomposer = this.first as RecomposerCore
                val cause = this.second as Throwable?
                val runnerCause = arg as Throwable?

                synchronized(recomposer.stateLock) {
                    // If cause is an IllegalStateException and runnerCause an IOException, the
                    // close cause is the IllegalStateException with the IOException suppressed. A
                    // CancellationException runner cause, or a null on either side, leaves cause
                    // unchanged, and that may be null.
                    val closeCause =
                        if (cause != null && runnerCause != null && runnerCause !is CancellationException) {
                            cause.addSuppressed(runnerCause)
                            cause
                        } else cause
                    recomposer.closeCause = closeCause
                    recomposer.state.value = RecomposerState.ShutDown
                }
                return Unit
            }
            22 -> {
                // Completes the task with the raw argument first, then passes the same result to
                // the listener when one is present.
                val task = this.first as ResumableTask
                val listener = this.second as ResultListener?
                val result = arg

                (task as CancellableTask).completeWith(result)
                if (listener != null) {
                    listener.onResult(result)
                }
                return Unit
            }
            23 -> {
                // Turns a packed offset into an axis delta for scrollingLogic's orientation and
                // dispatches it as one scroll.
                val holder = this.first as ScrollLogicHolder
                val scrollingLogic = this.second as ScrollingLogic
                val offset = arg as PackedOffset

                var packed = offset.packedValue
                // Horizontal orientation passes 1 to b.c and any other orientation passes 2, with
                // the same packed value and 0.0f.
                val axisDelta = if (scrollingLogic.orientation == Orientation.Horizontal) {
                    androidx.compose.ui.geometry.b.c(packed, 0.0f, 1)
                } else {
                    androidx.compose.ui.geometry.b.c(packed, 0.0f, 2)
                }

                val source = androidx.compose.ui.input.nestedscroll.d.a.a()
                val logic = holder.logic
                // The source is stored on the logic before dispatch, and the overscroll call reads
                // it back from there.
                logic.latestScrollSource = source

                // Let the overscroll effect wrap the scroll when the content can still move
                val overscroll = logic.overscrollEffect
                if (overscroll != null && (logic.scrollableState.d() || logic.scrollableState.c())) {
                    overscroll.a(axisDelta, logic.latestScrollSource, logic.performScrollForOverscroll)
                } else {
                    // This direct dispatch is taken when there is no overscroll effect, or when
                    // both d() and c() on the scrollable state are false.
                    logic.dispatchScroll(logic.outerScope, axisDelta, source)
                }
                return Unit
            }
            24 -> {
                // Starts SuspendSwitchLambda of kind 23 with the handler and the possibly null
                // text, in UNDISPATCHED start mode on the captured scope.
                val scope = this.first as kotlinx.coroutines.j
                val handler = this.second as TextActionHandler
                val text = arg as androidx.compose.ui.text.b?

                kotlinx.coroutines.b.b(
                    scope,
                    null,
                    kotlinx.coroutines.l.UNDISPATCHED,
                    SuspendSwitchLambda(handler, text, null, 23),
                    1,
                    null
                )
                return Unit
            }
            25 -> {
                // Stores the new selection and updates handle offsets only for a non-null
                // selection. The callback is always called, with null as well.
                val manager = this.first as SelectionManager
                val onSelectionChange = this.second as Function1<Any?, Any?>
                val selection = arg as Selection?

                manager.selection.value = selection
                if (selection != null) {
                    manager.updateHandleOffsets()
                }
                onSelectionChange.invoke(selection)
                return Unit
            }
            26 -> {
                // Fills the context menu between two separators: Copy when manager.canCopy() is
                // true, and Select all unless everything is already selected.
                val manager = this.first as SelectionManager
                val context = this.second as Context
                val menu = arg as ContextMenuScope

                menu.separator()
                val items = menu.items
                val copyKind = MenuItemKind.Autofill
                val canCopy = manager.canCopy()
                val copyAction = SelectionAction(manager, 5)
                val resources = context.resources
                // The copy handler is built even when canCopy is false; it is only added to the
                // menu when canCopy is true.
                val copyHandler = MenuClickHandler(copyAction, null, 0)
                if (canCopy) {
                    items.add(
                        MenuItem(
                            MenuItemKeys.COPY,
                            resources.getString(android.R.string.copy),
                            android.R.attr.actionModeCopyDrawable,
                            copyHandler
                        )
                    ) //Copy
                }
                val selectAllKind = MenuItemKind.Autofill
                val registrar = manager.registrar
                // Selectables are sorted against the container coordinates before checking. With
                // no selectables, or only empty ones, everythingSelected stays true and Select all
                // is left out.
                val selectables = registrar.sort(manager.requireContainerCoordinates())
                // True when every selectable with text is already fully selected
                var everythingSelected = true
                for (i in 0 until selectables.size) {
                    val selectable = selectables[i] as MultiWidgetSelectable
                    val selectableText = selectable.getText()
                    // Selectables with empty text are skipped. The loop stops at the first
                    // selectable that has no sub-selection or is only partly covered.
                    if (selectableText.g_2.length != 0) {
                        // Math.abs accepts reversed selections: for text of length 5, start 5 and
                        // end 0 counts as fully selected.
                        val selection = registrar.subselections().b(selectable.selectableId) as Selection?
                        if (selection == null ||
                            Math.abs(selection.start.offset - selection.end.offset) != selectableText.g_2.length
                        ) {
                            everythingSelected = false
                            break
                        }
                    }
                }
                val selectAllFollowUp = SelectionAction(manager, 6)
                val selectAllAction = SelectionAction(manager, 7)
                val selectAllResources = context.resources
                // Select all runs action 7 with action 6 as the second handler argument, while
                // Copy passes null there.
                val selectAll = MenuClickHandler(selectAllAction, selectAllFollowUp, 0)
                if (!everythingSelected) {
                    items.add(
                        MenuItem(
                            MenuItemKeys.SELECT_ALL,
                            selectAllResources.getString(android.R.string.selectAll),
                            android.R.attr.actionModeSelectAllDrawable,
                            selectAll
                        )
                    ) //Select all
                }
                menu.separator()
                return Unit
            }
            27 -> {
                // Does no work on entry and returns a DisposableSwitch of kind 7 over the state
                // and interactions.
                val state = this.first as androidx.compose.runtime.z
                val interactions = this.second as androidx.compose.foundation.interaction.c
                val effectScope = arg as androidx.compose.runtime.p?

                return DisposableSwitch(state, interactions, 7)
            }
            28 -> {
                // Clips the graphics layer to the link's path, but only when a layout result
                // exists for the scope's current text and the link range maps into it.
                val linkScope = this.first as TextLinkScope
                val range = this.second as AnnotationRange
                val layer = arg as androidx.compose.ui.graphics.p

                val text = linkScope.text
                val layoutResultState = linkScope.layoutResultState

                val layoutResult = layoutResultState.value as androidx.compose.ui.text.j?
                val layoutInput = layoutResult?.a
                val layoutText = layoutInput?.text

                // If the text in the scope differs from the text of the last layout, there is no
                // clip.
                val clipPath: androidx.compose.ui.graphics.u? = if (text == layoutText) {
                    val result = layoutResultState.value as androidx.compose.ui.text.j?
                    if (result != null) {
                        val multiParagraph = result.b
                        val linkRange = TextLinkScope.rangeInLayout(range, result)
                        if (linkRange != null) {
                            val end = linkRange.end
                            val start = linkRange.start
                            val linkPath = result.j(start, end)
                            val startBounds = result.b(start)
                            val last = end - 1
                            val lastBounds = result.b(last)
                            // left is the smaller of the two bounds' a values when the first and
                            // last characters are on the same line, and 0 otherwise. For start 3
                            // and end 8, the last character is at 7.
                            val left = if (multiParagraph.lineForOffset(start) == multiParagraph.lineForOffset(last)) {
                                Math.min(lastBounds.a, startBounds.a)
                            } else {
                                0f
                            }
                            val top = startBounds.b_4
                            // left goes into the high 32 bits and top into the low 32, giving one
                            // packed offset.
                            val packed = (left.toRawBits().toLong() shl 32) or (top.toRawBits().toLong() and 0xffffffffL)
                            // Flipping both sign bits negates the packed offset, moving the path to the origin
                            linkPath.o(
                                androidx.compose.ui.geometry.b.b(
                                    androidx.compose.ui.geometry.b.b(packed) xor 0x8000000080000000uL.toLong()
                                )
                            )
                            linkPath
                        } else {
                            null
                        }
                    } else {
                        null
                    }
                } else {
                    null
                }

                // n0 and s(true) are called on the layer only when a clip path was built.
                if (clipPath != null) {
                    val shape = PathClipShape(clipPath)
                    layer.n0(shape)
                    layer.s(true)
                }
                return Unit
            }
            else -> {
                // Restyles a link: it picks styles by flag bits, combines them, then rewrites
                // every annotation range in the target's text.
                val annotation = this.first as AnnotationRange
                val flags = (this.second as LinkInteractionState).stateFlags
                val target = arg as LinkStyleTarget

                val link = annotation.item as androidx.compose.ui.text.d
                val styles = link.b()
                val baseStyle = styles?.a
                // Bit 1 adds the b style, bit 2 adds c and bit 4 adds d. Each style is combined
                // onto the one before it with c, and the base style a is always the start. Flags 5
                // give the base, then b, then d.
                var withFirst = if ((flags.c() and 1) != 0) link.b()?.b else null
                if (baseStyle != null) {
                    withFirst = baseStyle.c(withFirst)
                }
                var withSecond = if ((flags.c() and 2) != 0) link.b()?.c else null
                if (withFirst != null) {
                    withSecond = withFirst.c(withSecond)
                }
                var thirdStyle: androidx.compose.ui.text.i? = null
                if ((flags.c() and 4) != 0) {
                    val linkStyles = link.b()
                    if (linkStyles != null) {
                        thirdStyle = linkStyles.d
                    }
                }
                // When all chosen styles are null, mergedStyle is the third style, which is null
                // as well.
                val mergedStyle = if (withSecond != null) withSecond.c(thirdStyle) else thirdStyle

                val marker = kotlin.jvm.internal.k.a()
                val annotatedText = target.text
                val transform = LinkStyleLambda(marker, annotation, mergedStyle, 12)
                val builder = androidx.compose.ui.text.b.a(annotatedText)
                val ranges = builder.h

                // count is read once before the loop. Each range is converted with
                // a(Int.MIN_VALUE), passed through the LinkStyleLambda and written back in place
                // with the same start, end, item and tag.
                val count = ranges.size
                for (i in 0 until count) {
                    val mutableRange = ranges[i] as androidx.compose.ui.text.a
                    val transformed = transform.invoke(mutableRange.a(Int.MIN_VALUE)) as AnnotationRange

                    val item = transformed.item
                    val start = transformed.start
                    val end = transformed.end
                    val tag = transformed.tag
                    ranges[i] = androidx.compose.ui.text.a(start, end, item, tag)
                }
                // Builds the rewritten text and assigns it to the target's styledText.
                target.styledText = builder.i()
                return Unit
            }
        }
    }
}
