package types

enum class NetworkType { GLOBAL_OFF, ALL, WIFI_ONLY, UNMETERED }

enum class Status { QUEUED, DOWNLOADING, COMPLETED, FAILED }

// Order of the pending list: DESC puts the highest priority first.
enum class PrioritySort { ASC, DESC }
