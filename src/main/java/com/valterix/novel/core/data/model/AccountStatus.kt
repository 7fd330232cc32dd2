package com.valterix.novel.core.data.model

/** Where an account stands; GUEST when there is no session or the server named no status. */
enum class AccountStatus {
    GUEST,
    PENDING_ACTIVATION,
    ACTIVE,
    SUSPENDED,
}
