// The backend's stand-in: sign-in, registration and recovery; the signed-in user's account;
// public profiles. Codes are returned as devCode and printed, never mailed.
package com.valterix.novel.stub

import com.valterix.novel.core.network.AchievementBadgeDto
import com.valterix.novel.core.network.CdkRedeemRequest
import com.valterix.novel.core.network.CdkRedeemResultDto
import com.valterix.novel.core.network.CheckinResultDto
import com.valterix.novel.core.network.CommentPermissionsDto
import com.valterix.novel.core.network.DevCodeDto
import com.valterix.novel.core.network.EmailChangeRequest
import com.valterix.novel.core.network.EmailCodeRequest
import com.valterix.novel.core.network.EmailTicketDto
import com.valterix.novel.core.network.FormerNicknameDto
import com.valterix.novel.core.network.LoginAccountDto
import com.valterix.novel.core.network.LoginRequest
import com.valterix.novel.core.network.LoginResultDto
import com.valterix.novel.core.network.MeDto
import com.valterix.novel.core.network.NicknameCodeRequest
import com.valterix.novel.core.network.OkDto
import com.valterix.novel.core.network.PageDto
import com.valterix.novel.core.network.PasswordLoginRequest
import com.valterix.novel.core.network.ProfileBadgeDto
import com.valterix.novel.core.network.ProfileRequest
import com.valterix.novel.core.network.PublicProfileDto
import com.valterix.novel.core.network.RecoveryCheckEmailRequest
import com.valterix.novel.core.network.RecoveryLookupDto
import com.valterix.novel.core.network.RecoveryLookupRequest
import com.valterix.novel.core.network.RecoveryResetRequest
import com.valterix.novel.core.network.RecoveryVerifyRequest
import com.valterix.novel.core.network.RegisterRequest
import com.valterix.novel.core.network.ResetTokenDto
import com.valterix.novel.core.network.SubmissionDto
import com.valterix.novel.core.network.TicketLedgerEntryDto
import com.valterix.novel.core.network.TicketQuotaDto
import com.valterix.novel.core.network.UploadResultDto
import com.valterix.novel.core.network.UserReplyDto
import com.valterix.novel.core.network.VerifyCurrentEmailRequest
import com.valterix.novel.core.network.WearBadgesRequest
import java.util.UUID

private const val CHECKIN_POINTS = 10
/** As many worn badges as the app's AchievementsScreen lets a user pick. */
private const val MAX_WORN_BADGES = 4

private fun StubState.session(user: User, newlyRegistered: Boolean): LoginResultDto {
    val token = UUID.randomUUID().toString()
    tokens[token] = user.publicId
    return LoginResultDto(
        token = token,
        account = LoginAccountDto(user.publicId, user.status, user.level, user.lastCheckin == today()),
        newlyRegistered = newlyRegistered,
    )
}

private fun StubState.newUser(email: String, nickname: String, password: String): User {
    if (users.values.any { it.nickname == nickname }) throw invalid("昵称已被使用")
    val user = User(newId("u"), email.trim(), password, nickname, 1, 0, 0, false, "PENDING_ACTIVATION", null)
    users[user.publicId] = user
    return user
}

private fun checkPassword(password: String, confirm: String) {
    if (password.length < 6) throw invalid("密码至少 6 位")
    if (password != confirm) throw invalid("两次输入的密码不一致")
}

fun Router.authRoutes() {
    post("api/v1/auth/email-code") {
        val req = body<EmailCodeRequest>()
        if (!req.email.contains('@')) throw invalid("邮箱格式不正确")
        ok(DevCodeDto(state.issueCode(req.email, req.scene)))
    }
    // An e-mail code signs in, and registers the address when it has no account yet.
    post("api/v1/auth/login") {
        val req = body<LoginRequest>()
        state.checkCode(req.email, req.code)
        val existing = state.userByEmail(req.email)
        val user = existing ?: state.newUser(req.email, "读者" + state.newId("n_").removePrefix("n_"), UUID.randomUUID().toString())
        ok(state.session(user, newlyRegistered = existing == null))
    }
    post("api/v1/auth/register") {
        val req = body<RegisterRequest>()
        if (req.nickname.isBlank()) throw invalid("请填写昵称")
        checkPassword(req.password, req.passwordConfirm)
        if (state.userByEmail(req.email) != null) throw invalid("该邮箱已注册")
        state.checkCode(req.email, req.code)
        ok(state.session(state.newUser(req.email, req.nickname.trim(), req.password), newlyRegistered = true))
    }
    post("api/v1/auth/password-login") {
        val req = body<PasswordLoginRequest>()
        val user = state.userByIdentifier(req.identifier)?.takeIf { it.password == req.password }
            ?: throw invalid("账号或密码错误")
        ok(state.session(user, newlyRegistered = false))
    }
    post("api/v1/auth/recovery/lookup") {
        ok(RecoveryLookupDto(state.userByIdentifier(body<RecoveryLookupRequest>().identifier) != null))
    }
    post("api/v1/auth/recovery/check-email") {
        val req = body<RecoveryCheckEmailRequest>()
        val user = state.userByIdentifier(req.identifier) ?: throw ApiFail(422, "EMAIL_NOT_REGISTERED", "账号不存在")
        if (!user.email.equals(req.email.trim(), ignoreCase = true)) throw invalid("邮箱与账号不匹配")
        state.issueCode(user.email, "recovery")
        EMPTY
    }
    post("api/v1/auth/recovery/verify") {
        val req = body<RecoveryVerifyRequest>()
        val user = state.userByIdentifier(req.identifier)?.takeIf { it.email.equals(req.email.trim(), ignoreCase = true) }
            ?: throw invalid("邮箱与账号不匹配")
        state.checkCode(user.email, req.code)
        val token = UUID.randomUUID().toString()
        state.resetTokens[token] = user.publicId
        ok(ResetTokenDto(token))
    }
    post("api/v1/auth/recovery/reset") {
        val req = body<RecoveryResetRequest>()
        val user = state.resetTokens.remove(req.resetToken)?.let { state.users[it] } ?: throw invalid("重置凭证无效或已使用")
        checkPassword(req.password, req.passwordConfirm)
        user.password = req.password
        // A new password ends every session of the account.
        state.tokens.values.removeAll { it == user.publicId }
        EMPTY
    }
    post("api/v1/auth/logout") {
        header("Authorization")?.removePrefix("Bearer ")?.trim()?.let { state.tokens.remove(it) }
        EMPTY
    }
}

fun Router.accountRoutes() {
    // The day's first check-in adds points and the day's vote tickets; the first ever activates the account.
    post("api/v1/me/checkin") {
        val user = user()
        if (user.lastCheckin == state.today()) {
            return@post ok(CheckinResultDto(0, user.points, alreadyCheckedIn = true, accountStatus = user.status))
        }
        val first = user.status == "PENDING_ACTIVATION"
        if (first) user.status = "ACTIVE"
        user.lastCheckin = state.today()
        state.addPoints(user, CHECKIN_POINTS, if (first) "FIRST_CHECKIN" else "CHECKIN")
        val quota = state.ticketQuota(user)
        user.tickets += quota
        user.ticketLedger.add(0, TicketLedgerEntryDto(state.time().toString(), "签到获得月票", quota, null))
        ok(CheckinResultDto(CHECKIN_POINTS, user.points, alreadyCheckedIn = false, accountStatus = user.status))
    }
    get("api/v1/me") {
        val user = user()
        ok(MeDto(user.publicId, user.nickname, maskEmail(user.email), user.avatarUrl, user.bio, user.level, user.status,
            user.lastCheckin == state.today(), user.points, state.badgeItems(user)))
    }
    get("api/v1/me/badges") {
        val user = user()
        ok(PageDto(state.badges.values.map { badge ->
            val grant = user.grants.firstOrNull { it.code == badge.code }
            AchievementBadgeDto(badge.code, badge.name, grant?.grantId, null, badge.level, badge.series, owned = grant != null,
                worn = grant != null && grant.grantId in user.worn, autoDisplay = badge.autoDisplay, grantedAt = grant?.grantedAt?.toString(),
                conditionText = badge.conditionText)
        }))
    }
    put("api/v1/me/worn-badges") {
        val user = user()
        val ids = body<WearBadgesRequest>().grantIds.distinct()
        if (ids.size > MAX_WORN_BADGES) throw invalid("最多佩戴 $MAX_WORN_BADGES 枚徽章")
        if (ids.any { id -> user.grants.none { it.grantId == id } }) throw invalid("只能佩戴已获得的徽章")
        user.worn = ids
        ok(OkDto())
    }
    // A new nickname needs the code sent by nickname-code; the old one is kept as a former nickname.
    patch("api/v1/me/profile") {
        val user = user()
        val req = body<ProfileRequest>()
        val nickname = req.nickname?.trim()
        if (nickname != null && nickname != user.nickname) {
            if (nickname.isEmpty() || nickname.length > 16) throw invalid("昵称长度须为 1–16 个字")
            if (state.users.values.any { it.nickname == nickname }) throw invalid("昵称已被使用")
            state.checkCode(user.email, req.emailCode.orEmpty())
            user.formerNicknames.add(0, FormerNicknameDto(user.nickname, state.time().toString()))
            user.nickname = nickname
        }
        req.avatarUrl?.let { user.avatarUrl = it }
        req.bio?.let { if (it.length > 200) throw invalid("简介最多 200 字"); user.bio = it }
        EMPTY
    }
    post("api/v1/me/nickname-code") {
        val user = user()
        val email = body<NicknameCodeRequest>().email
        if (!email.equals(user.email, ignoreCase = true)) throw invalid("请使用账号绑定的邮箱")
        ok(DevCodeDto(state.issueCode(user.email, "nickname")))
    }
    post("api/v1/me/email/verify-current") {
        val user = user()
        val req = body<VerifyCurrentEmailRequest>()
        if (!req.currentEmail.equals(user.email, ignoreCase = true)) throw invalid("当前邮箱不正确")
        state.checkCode(user.email, req.code)
        val ticket = UUID.randomUUID().toString()
        state.emailTickets[ticket] = user.publicId
        ok(EmailTicketDto(ticket))
    }
    post("api/v1/me/email/change") {
        val user = user()
        val req = body<EmailChangeRequest>()
        if (state.emailTickets[req.ticket] != user.publicId) throw invalid("验证已过期，请重新验证当前邮箱")
        if (state.userByEmail(req.newEmail) != null) throw invalid("该邮箱已被其他账号使用")
        state.checkCode(req.newEmail, req.newCode)
        state.emailTickets.remove(req.ticket)
        user.email = req.newEmail.trim()
        EMPTY
    }
    post("api/v1/me/cdk-redeem") {
        val user = activeUser()
        val points = state.cdks.remove(body<CdkRedeemRequest>().code.trim()) ?: throw invalid("兑换码无效或已使用")
        state.addPoints(user, points, "ADMIN_REWARD", "兑换码")
        ok(CdkRedeemResultDto(points, user.points))
    }
    get("api/v1/me/book-submissions") {
        val user = user()
        val mine = state.submissions.filter { it.userId == user.publicId }.sortedByDescending { it.at }
        val (items, next) = pageOf(mine, q("offset"), qInt("limit", 20))
        ok(PageDto(items.map { submission ->
            val book = submission.bookId?.let { state.books[it] }
            SubmissionDto(submission.id, submission.kind, submission.bookId, book?.title ?: submission.title, book?.author ?: submission.author, book?.coverUrl ?: submission.coverUrl,
                book?.platform ?: submission.platform, book?.serialStatus, submission.reviewStatus, submission.at.toString())
        }, next))
    }
    get("api/v1/me/points-ledger") {
        val (items, next) = pageOf(user().ledger, q("cursor"), qInt("limit", 20))
        ok(PageDto(items, next))
    }
    get("api/v1/me/ticket-ledger") {
        ok(PageDto(user().ticketLedger.take(qInt("limit", 20))))
    }
    post("api/v1/me/avatar") {
        val user = user()
        val url = storeUpload(this)
        user.avatarUrl = url
        ok(UploadResultDto(url))
    }
    get("api/v1/me/comment-permissions") { ok(CommentPermissionsDto(user().moderator)) }
    get("api/v1/me/tickets/today") {
        val user = user()
        ok(TicketQuotaDto(state.ticketQuota(user), user.tickets, state.ticketsUsedToday(user), user.level))
    }
    put("api/v1/me/blocks/{publicId}") {
        val user = user()
        val other = state.userOf(p("publicId"))
        if (other.publicId == user.publicId) throw invalid("不能拉黑自己")
        user.blocks += other.publicId
        EMPTY
    }
    delete("api/v1/me/blocks/{publicId}") {
        user().blocks -= p("publicId")
        EMPTY
    }

    get("api/v1/users/{publicId}") {
        val user = state.userOf(p("publicId"))
        val worn = state.badgeItems(user).mapIndexed { i, badge -> ProfileBadgeDto(badge.code, badge.name, null, i, i) }
        val honor = user.grants.mapNotNull { grant -> state.badges[grant.code] }
            .mapIndexed { i, badge -> ProfileBadgeDto(badge.code, badge.name, null, i) }
        ok(PublicProfileDto(user.publicId, user.nickname, user.avatarUrl, user.bio, worn, honor))
    }
    get("api/v1/users/{publicId}/posts") {
        val user = state.userOf(p("publicId"))
        val list = state.posts.values.filter { it.authorId == user.publicId && !it.deleted }.sortedByDescending { it.at }
        val (items, next) = pageOf(list, q("cursor"), qInt("limit", 20))
        ok(PageDto(items.map(state::postSummary), next))
    }
    get("api/v1/users/{publicId}/replies") {
        val user = state.userOf(p("publicId"))
        val list = state.replies.values
            .filter { it.authorId == user.publicId && !it.deleted && state.posts[it.postId]?.deleted == false }
            .sortedByDescending { it.at }
        val (items, next) = pageOf(list, q("cursor"), qInt("limit", 20))
        ok(PageDto(items.map {
            UserReplyDto(it.postId, it.id, it.floorNo, state.posts[it.postId]?.title, it.content.take(80), it.at.toString())
        }, next))
    }
    get("api/v1/users/{publicId}/former-nicknames") {
        ok(PageDto(state.userOf(p("publicId")).formerNicknames.toList()))
    }
}

private fun maskEmail(email: String): String {
    val at = email.indexOf('@')
    if (at <= 1) return email
    return email.take(1) + "***" + email.substring(at)
}
