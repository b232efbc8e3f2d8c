/*
 * Callback contract that supplies a coroutine context and a way to resume with a result.
 */
package app.coroutines;

import kotlin.coroutines.CoroutineContext;

public interface Continuation {
    CoroutineContext getContext();

    void resumeWith(Object value);
}
