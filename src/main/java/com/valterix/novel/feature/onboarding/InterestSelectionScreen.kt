/*
 * Renders the onboarding screen where the user picks one community section from
 * CommunitySection.INTEREST_OPTIONS and confirms it. InterestSelectionScreen keeps the current
 * choice in saveable state and loads the community list once through the repository. It passes
 * that list to every InterestOptionCard so sectionDescription can build each card's text. Tapping
 * a card only changes the local selection; onSelect is called only from the bottom button, which
 * stays disabled until a card is chosen. avatarChar supplies the single glyph shown in each card's
 * avatar tile.
 */
package com.valterix.novel.feature.onboarding

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.valterix.novel.core.data.ApiResult
import com.valterix.novel.core.data.CommunityRepository
import com.valterix.novel.core.data.model.Community
import com.valterix.novel.core.model.CommunitySection
import com.valterix.novel.core.ui.components.PrimaryButton
import com.valterix.novel.core.ui.theme.LocalDarkTheme
import com.valterix.novel.core.ui.theme.NovelDimens
import com.valterix.novel.core.ui.theme.NovelTheme
import com.valterix.novel.core.ui.theme.darkCommunityColors
import com.valterix.novel.core.ui.theme.lightCommunityColors
import com.valterix.novel.core.ui.util.sectionDescription

/**
 * Lays out a heading, one card per interest option and a confirm button in one vertically
 * scrolling column. The selection is stored as the enum constant's name and turned back into a
 * section with valueOf, both for the button label and for onSelect, so the stored string must
 * always be a CommunitySection name.
 */
@Composable
fun InterestSelectionScreen(
    communityRepository: CommunityRepository,
    onSelect: (CommunitySection) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Holds the selected section's enum name so it survives recreation
    var selected by rememberSaveable { mutableStateOf<String?>(null) }

    // Fetch communities once to feed dynamic descriptions
    val communities by produceState<List<Community>?>(initialValue = null) {
        // produceState has no keys, so this call runs once while the screen stays in composition.
        // Any result other than ApiResult.Success sets the value to null, which is the same value
        // the cards see before the call returns.
        val result = communityRepository.listCommunities()
        value = (result as? ApiResult.Success)?.data
    }

    // Read once here and shared by the title, subtitle and footer texts.
    val extended = NovelTheme.extended
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .statusBarsPadding()
            .verticalScroll(rememberScrollState())
            .padding(vertical = 0.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Only the heading and the cards get the gutter here; the outer column has no horizontal
        // padding, so the button adds its own gutter.
        Column(
            modifier = Modifier.padding(horizontal = NovelDimens.gutter),
        ) {
            Spacer(modifier = Modifier.height(36.dp))
            Text(
                text = "你想从哪个社区开始？",
                style = TextStyle(
                    fontSize = 26.sp,
                    fontWeight = FontWeight.Bold,
                    letterSpacing = (-0.01).sp,
                    lineHeight = 33.8.sp,
                ),
                color = extended.textHi,
                modifier = Modifier.align(Alignment.CenterHorizontally),
            )
            Spacer(modifier = Modifier.height(12.dp))
            Text(
                text = "首次选择将作为默认社区，之后可在社区页随时切换。\n三个社区都有各自的内容与讨论风格。",
                style = TextStyle(fontSize = 15.sp, lineHeight = 24.sp),
                color = extended.textMid,
                textAlign = TextAlign.Center,
                modifier = Modifier.align(Alignment.CenterHorizontally),
            )
            Spacer(modifier = Modifier.height(20.dp))
            Column(
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // Each card compares its own name with the single stored name, so at most one card
                // shows as selected. Tapping a card replaces the choice, and tapping the selected
                // card again leaves it selected.
                CommunitySection.INTEREST_OPTIONS.forEach { section ->
                    InterestOptionCard(
                        section = section,
                        communities = communities,
                        selected = selected == section.name,
                        onClick = { selected = section.name },
                    )
                }
            }
        }
        Spacer(modifier = Modifier.height(24.dp))
        // A null selection gives the prompt text. A stored name whose section label is X gives
        // "进入X社区".
        val label = selected?.let { "进入${CommunitySection.valueOf(it).label}社区" } ?: "请先选择一个社区"
        // The click handler checks for null again rather than relying only on enabled being false.
        PrimaryButton(
            text = label,
            onClick = { selected?.let { onSelect(CommunitySection.valueOf(it)) } },
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = NovelDimens.gutter),
            enabled = selected != null,
        )
        Spacer(modifier = Modifier.height(14.dp))
        // The 34dp bottom padding sits inside the scrolling content, so the footer can scroll
        // clear of the screen's lower edge.
        Text(
            text = "选择后仍可在「社区」页右上角随时切区",
            style = TextStyle(fontSize = 12.5.sp, lineHeight = 21.25.sp),
            color = extended.textLow,
            textAlign = TextAlign.Center,
            modifier = Modifier
                .align(Alignment.CenterHorizontally)
                .padding(bottom = 34.dp),
        )
    }
}

/**
 * SHUIQU has a fixed glyph; every other section uses the first character of its label, and an
 * empty label yields an empty string.
 */
internal fun CommunitySection.avatarChar(): String = when (this) {
    CommunitySection.SHUIQU -> "水"
    else -> label.take(1)
}

/** The same glyph in the call form the community sheet and mention chips use. */
@JvmName("avatarCharOf")
internal fun avatarChar(section: CommunitySection): String = section.avatarChar()

/**
 * Draws one selectable option: an avatar tile, the section name with its description, and a round
 * check indicator. The selected flag decides every colour swap, and the palette comes from the
 * dark or light community colour set for this section.
 */
@Composable
private fun InterestOptionCard(
    section: CommunitySection,
    communities: List<Community>?,
    selected: Boolean,
    onClick: () -> Unit,
) {
    val isDark = LocalDarkTheme.current
    val communityColors = if (isDark) darkCommunityColors(section) else lightCommunityColors(section)
    val extended = NovelTheme.extended

    // The border width is 1.5dp in both states and only its colour changes, so selecting a card
    // does not resize it. A selected card uses the section's soft colour as its fill, and an
    // unselected card uses the theme surface.
    Surface(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        color = if (selected) communityColors.soft else MaterialTheme.colorScheme.surface,
        shadowElevation = 1.dp,
        border = BorderStroke(1.5.dp, if (selected) communityColors.main else extended.divider),
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 15.dp, vertical = 16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Avatar
            Surface(
                modifier = Modifier.size(48.dp),
                shape = RoundedCornerShape(14.dp),
                color = if (selected) communityColors.main else communityColors.soft,
            ) {
                // The tile inverts when selected: a main-colour fill with white text, instead of a
                // soft fill with the section's ink colour.
                Box(
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        text = section.avatarChar(),
                        style = TextStyle(fontSize = 19.sp, fontWeight = FontWeight.Bold),
                        color = if (selected) androidx.compose.ui.graphics.Color.White else communityColors.ink,
                    )
                }
            }
            Spacer(modifier = Modifier.width(14.dp))
            // Copy
            Column(
                modifier = Modifier.weight(1f),
            ) {
                Text(
                    text = section.label,
                    style = TextStyle(
                        fontSize = 17.sp,
                        fontWeight = FontWeight.Bold,
                        letterSpacing = (-0.005).sp,
                    ),
                    color = extended.textHi,
                )
                Spacer(modifier = Modifier.height(2.dp))
                // The list may still be null while loading or after a failed fetch, and
                // sectionDescription receives it unchanged.
                Text(
                    text = sectionDescription(section, communities),
                    style = TextStyle(fontSize = 13.sp, lineHeight = 20.15.sp),
                    color = extended.textMid,
                )
            }
            Spacer(modifier = Modifier.width(14.dp))
            // Checkmark
            Surface(
                modifier = Modifier.size(22.dp),
                shape = RoundedCornerShape(50),
                color = if (selected) communityColors.main else androidx.compose.ui.graphics.Color.Transparent,
                border = if (selected) null else BorderStroke(2.dp, extended.dividerStrong),
            ) {
                // The check icon is drawn only for the selected card, so an unselected card shows
                // an empty ring.
                if (selected) {
                    Box(
                        contentAlignment = Alignment.Center,
                    ) {
                        Icon(
                            imageVector = Icons.Filled.Check,
                            contentDescription = "已选中",
                            modifier = Modifier.size(13.dp),
                            tint = androidx.compose.ui.graphics.Color.White,
                        )
                    }
                }
            }
        }
    }
}
