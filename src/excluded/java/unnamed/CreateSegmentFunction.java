/*
 * Function reference that builds a new semaphore segment from a numeric id and the preceding
 * segment. The shared CREATE_SEGMENT instance records arity 2 and the target method's name and JVM
 * signature.
 */
package unnamed;

public final class CreateSegmentFunction extends FunctionReferenceBase implements BinaryFunction {
    public static final CreateSegmentFunction CREATE_SEGMENT = new CreateSegmentFunction(2, SemaphoreSupport.class, "createSegment", "createSegment(JLkotlinx/coroutines/sync/SemaphoreSegment;)Lkotlinx/coroutines/sync/SemaphoreSegment;", 1);

    @Override
    public final Object invoke(Object id, Object previousSegment) {
        // The id arrives boxed, so any Number subtype is accepted and widened to long.
        long segmentId = ((Number) id).longValue();
        SemaphoreSegment previous = (SemaphoreSegment) previousSegment;
        int size = SemaphoreSupport.segmentSize;
        return new SemaphoreSegment(segmentId, previous, 0);
    }

    public CreateSegmentFunction(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }
}
