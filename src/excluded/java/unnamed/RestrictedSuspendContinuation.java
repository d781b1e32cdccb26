/*
 * Base continuation whose b always returns ve0.f; its constructor rejects a non-null completion
 * with any other value from b, while null is accepted.
 */
package unnamed;

public abstract class RestrictedSuspendContinuation extends BaseContinuation {
   public RestrictedSuspendContinuation(final oy completion) {
      super(completion);
      if (completion != null && completion.b() != ve0.f) {
         ErrorReporter.fail("Coroutines with restricted suspension must have EmptyCoroutineContext");
         throw null;
      }
   }

   @Override
   public final dz b() {
      return ve0.f;
   }
}
