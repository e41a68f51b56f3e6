package app.location

/** What the sharing button shows, in FriendsScreen's order of priority. */
enum class SharingState { SHARING_OFF, PAUSED, SHARING_LIMITED, SHARING }

