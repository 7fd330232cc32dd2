package com.valterix.novel.navigation

/** The bottom-bar tabs; each is a nested navigation graph under [graphRoute]. */
enum class MainTab(val graphRoute: String) {
    COMMUNITY("community_graph"),
    DISCOVER("discover_graph"),
    BOOKSHELF("bookshelf_graph"),
    NOTIFICATION("notification_graph"),
    PROFILE("profile_graph"),
}
