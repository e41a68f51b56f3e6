/*
 * Abstract base holding a work id, its WorkSpec and its set of tags, all as read-only properties
 * fixed at construction.
 */
package app.work2

import app.workspec.WorkSpec
import java.util.UUID

abstract class WorkSpecEntry(
    val id: UUID,
    val workSpec: WorkSpec,
    val tags: Set<String>
)
