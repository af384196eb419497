package cz.zendavan.sdk;

import kotlin.Result;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.CancellableContinuationImpl;

public final class ContinuationResumer implements Function1 {
    public final CancellableContinuationImpl continuation;

    public ContinuationResumer(CancellableContinuationImpl continuation) {
        this.continuation = continuation;
    }

    // Resumes the continuation with the boxed result, but only while it is still active.
    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object result) {
        // The argument is already the boxed Result; Java cannot call its mangled box/unbox members.
        Result value = (Result) result;
        // A result that arrives after cancellation or after an earlier resume is dropped instead
        // of resuming again.
        if (this.continuation.isActive()) {
            // Resumes successfully with the Result object itself, so the awaiting side receives a
            // Result rather than the unwrapped value.
            this.continuation.resumeWith(value);
        }
        return Unit.INSTANCE;
    }
}
