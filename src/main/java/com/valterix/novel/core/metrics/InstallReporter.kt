package com.valterix.novel.core.metrics

/** Reports installs to the backend; the navigation graph receives it and nothing calls it yet. */
class InstallReporter
