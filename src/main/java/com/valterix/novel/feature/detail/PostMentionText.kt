/*
 * Turns a community post body into an AnnotatedString for Compose. bodyAnnotated splits the body
 * on paired ** markers, bolds each closed pair and passes every other piece to
 * appendWithMentionLinks. That function walks its text one character at a time and tries, in
 * order, a full http(s) URL, a bare domain whose last label is in KNOWN_TLDS, and an @nickname
 * listed in mentions, wrapping each match in a link annotation and appending everything else
 * unchanged. Mention clicks go to the handler read from LocalOpenUserProfile, so bodyAnnotated
 * must run inside composition. Small helpers for a section badge, text styles and a theme colour
 * follow.
 */
package com.valterix.novel.feature.detail

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withLink
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.valterix.novel.core.data.model.MentionRef
import com.valterix.novel.core.model.CommunitySection
import com.valterix.novel.core.ui.components.LocalOpenUserProfile
import com.valterix.novel.core.ui.theme.communityColorsFor
import com.valterix.novel.core.ui.theme.NovelTheme
import com.valterix.novel.feature.onboarding.avatarChar

/**
 * 社区正文辅助：
 * 1. **行内加粗** 解析
 * 2. `@昵称` → [LinkAnnotation.Clickable]，昵称到 userId 的映射来自 mentions，
 *    点击交给 LocalOpenUserProfile 处理。
 * 3. URL （http:// / https:// / 裸域） → [LinkAnnotation.Url]。
 */
@Composable
internal fun bodyAnnotated(body: String, mentions: List<MentionRef>): AnnotatedString {
    // The handler is read once during composition and captured by every mention link built below,
    // so a click calls the handler that was current when the string was built.
    val onMentionClick = LocalOpenUserProfile.current

    val out = buildAnnotatedString {
        // 仅用于 @昵称 链接的样式
        val mentionStyle = SpanStyle(
            color = MaterialTheme.colorScheme.onSurface,
            fontWeight = FontWeight.Normal,
        )
        // cursor marks the start of text not yet appended, and pos is where the next search for **
        // begins. For "a**b**c", "a" goes through the link pipeline, "b" is bolded, and cursor and
        // pos move to 6, leaving "c" for the tail.
        var cursor = 0
        var pos = 0
        // 1) 先切 `**…**` 段：把非加粗段继续交给 `@` / URL pipeline。
        //    若没有闭合 `**`，剩余原文（含 `**`）照常追加，不破坏原文。
        while (pos < body.length) {
            val open = body.indexOf("**", pos)
            if (open < 0) break
            // 前置段
            appendWithMentionLinks(body.substring(cursor, open), mentions, mentionStyle, onMentionClick)
            val close = body.indexOf("**", open + 2)
            // For "a**b" the search finds no closing marker, so "**b" is appended through the link
            // pipeline with its markers kept. Setting cursor to the end stops the tail step from
            // appending it a second time.
            if (close < 0) {
                // 无闭合：退化为普通文本
                appendWithMentionLinks(body.substring(open), mentions, mentionStyle, onMentionClick)
                cursor = body.length
                break
            }
            // 加粗段
            pushStyle(SpanStyle(fontWeight = FontWeight.Bold))
            // Bold content is appended directly, so URLs and @nicknames inside ** pairs get no
            // links. An empty pair "****" adds an empty bold span.
            append(body.substring(open + 2, close))
            pop()
            cursor = close + 2
            pos = cursor // 从 close+2 继续扫描，不再重复 `**`
        }
        // 剩余段落
        if (cursor < body.length) {
            appendWithMentionLinks(body.substring(cursor), mentions, mentionStyle, onMentionClick)
        }
    }
    return out
}

internal fun AnnotatedString.Builder.appendWithMentionLinks(
    text: String,
    mentions: List<MentionRef>,
    mentionStyle: SpanStyle,
    onMentionClick: (String) -> Unit,
) {
    if (text.isEmpty()) return
    // 昵称 → userId
    val byNick: HashMap<String, String> = HashMap(mentions.size)
    for (m in mentions) {
        if (m.nickname.isNotEmpty() && m.userId.isNotBlank()) {
            byNick[m.nickname] = m.userId
        }
    }

    var i = 0
    while (i < text.length) {
        val ch = text[i]
        // 以 http 开头的位置优先匹配完整 URL。
        val url = if ((ch == 'h' || ch == 'H') && text.regionMatches(i, "http", 0, 4, ignoreCase = true)) {
            URL_PATTERN.find(text, i)
        } else {
            null
        }
        if (url != null && url.range.first == i) {
            val link = LinkAnnotation.Url(
                url = url.value,
                styles = TextLinkStyles(URL_STYLE),
            )
            withLink(link) {
                append(url.value)
            }
            i = url.range.last + 1
            continue
        }

        // 前一个字符是 ASCII 字母/数字或 @ . / 时不尝试裸域，防止误识别文件名、版本号等。
        val prev = if (i == 0) ' ' else text[i - 1]
        val fallbackUrl = if (!isAsciiLetterOrDigit(prev) && prev != '@' && prev != '.' && prev != '/') {
            BARE_DOMAIN_PATTERN.find(text, i)?.takeIf { it.range.first == i }
        } else {
            null
        }
        // 裸域匹配后对 trailing 标点做 lenient trim（值里可能夹着句末标点）。
        if (fallbackUrl != null) {
            // The trim only has an effect on a path tail such as "a.com/p)", which becomes
            // "a.com/p". The remaining characters go back into the loop and are appended as plain
            // text.
            val trimmed = fallbackUrl.value.trimEnd('.', '，', '。', '、', ')', '）', ']', '】')
            // TLD 白名单：取路径之前的域名里最后一个点之后的一段，再比对
            val tld = trimmed.substringBefore('/').substringAfterLast('.').lowercase()
            // "readme.txt" matches the pattern, but "txt" is not in the set, so the loop falls
            // through. The next characters follow a letter, so no bare domain is tried again
            // inside that word.
            if (tld.isNotEmpty() && tld in KNOWN_TLDS) {
                val link = LinkAnnotation.Url(
                    url = "https://$trimmed",
                    styles = TextLinkStyles(URL_STYLE),
                )
                withLink(link) {
                    append(trimmed)
                }
                i = fallbackUrl.range.first + trimmed.length
                continue
            }
        }

        // @昵称 需要 token 边界（前一个字符不是 ASCII 字母/数字），否则 `foo@bar`
        // 可能被误判为昵称引用；昵称须在 mentions 中且长度 2..8 字符。
        val isAtBoundary = (i == 0) || !isAsciiLetterOrDigit(text[i - 1])
        if (ch == '@' && isAtBoundary) {
            val start = i + 1
            var j = start
            // The nickname is the longest run of allowed characters. In "@小明你好" the lookup key is
            // "小明你好", not "小明". On a failed lookup, '@' is appended as plain text and scanning
            // goes on from the next character.
            while (j < text.length && isMentionNicknameChar(text[j])) j++
            val nick = text.substring(start, j)
            // The length check counts Char units. A userId is found only for an exact nickname
            // match.
            val uid = if (nick.length in 2..8) byNick[nick] else null
            if (uid != null) {
                val link = LinkAnnotation.Clickable(
                    tag = "mention_user",
                    styles = TextLinkStyles(mentionStyle),
                ) {
                    onMentionClick(uid)
                }
                withLink(link) {
                    append(text.substring(i, j))
                }
                i = j
                continue
            }
        }

        append(ch)
        i++
    }
}

private val URL_PATTERN = Regex("""https?://[A-Za-z0-9\-._~:/?#\[\]@!${'$'}&'()*+,;=%]*[A-Za-z0-9/]""", RegexOption.IGNORE_CASE)
// 裸域：[label.]label.[label.]… + 2..6 位字母 TLD，可带路径
private val BARE_DOMAIN_PATTERN = Regex(
    """(?:[A-Za-z0-9](?:[A-Za-z0-9\-]*[A-Za-z0-9])?\.)+[A-Za-z]{2,6}(?:/[A-Za-z0-9\-._~:/?#\[\]@!${'$'}&'()*+,;=%]*)?""",
    RegexOption.IGNORE_CASE,
)
// 常见 TLD 白名单（国际通用 + 中概）。
// 采用 lowercase 比较；第一个 `/` 之前的域名里最后一个点之后的一段视为 TLD。
private val KNOWN_TLDS = setOf(
    // 国际最常见
    "com", "cn", "net", "org", "cc", "io", "me", "co",
    // 其它常见
    "info", "top", "xyz", "tv", "vip", "live", "fun", "shop", "site",
    "app", "dev", "ink", "club", "online", "tech", "space", "plus",
    "pro", "link", "site", "gov", "edu",
)
private val URL_STYLE = SpanStyle(
    color = Color(0xFF3D5A80),
    textDecoration = TextDecoration.Underline,
)

private fun isAsciiLetterOrDigit(c: Char): Boolean =
    (c in 'A'..'Z') || (c in 'a'..'z') || (c in '0'..'9')

/**
 * Any other character, such as a space, punctuation or an emoji, ends a nickname run.
 */
private fun isMentionNicknameChar(c: Char): Boolean {
    if (isAsciiLetterOrDigit(c)) return true
    // 常用中文汉字
    return c.code in 0x4E00..0x9FA5
}

/**
 * Draws a 22dp rounded square filled with the section's main colour, with section.avatarChar()
 * centred on it in the matching "on" colour.
 */
@Composable
internal fun CommunityThumb(section: CommunitySection, modifier: Modifier = Modifier) {
    val colors = communityColorsFor(section)
    Box(
        modifier = modifier
            .size(22.dp)
            .background(colors.main, RoundedCornerShape(7.dp)),
        contentAlignment = Alignment.Center,
    ) {
        Text(text = section.avatarChar(), color = colors.on, style = TextStyle(fontSize = 11.sp, fontWeight = FontWeight.Bold))
    }
}

/**
 * Line height is the font size times the multiplier, so 14.sp with the default 1.4 gives 19.6.sp.
 */
internal fun textStyleOf(fontSize: TextUnit, weight: FontWeight, lineHeightMultiple: Float = 1.4f): TextStyle =
    TextStyle(fontSize = fontSize, fontWeight = weight, lineHeight = fontSize * lineHeightMultiple)

@Composable
internal fun novelThemeTextDis(): Color = NovelTheme.extended.textDis
