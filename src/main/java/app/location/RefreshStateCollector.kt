/*
 * Calls a on the AppComponent's refreshSignal from a suspending extension.
 */
package app.location

internal suspend fun AppComponent.refreshStateCollector() {
    refreshSignal.a()
}
