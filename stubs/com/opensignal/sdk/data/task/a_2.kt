// Stand-in for the primary data-collection SDK (outside code): the task types its runner takes.
package com.opensignal.sdk.data.task

enum class a_2 {
    ENABLE_SDK,
}
