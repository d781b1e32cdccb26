package unnamed;

public final class CreateSegmentFunction extends FunctionReferenceBase implements BinaryFunction {
    /**
     * Shared function object of arity 2 that stands for SemaphoreSupport.createSegment.
     */
    public static final CreateSegmentFunction CREATE_SEGMENT = new CreateSegmentFunction(2, SemaphoreSupport.class, "createSegment", "createSegment(JLkotlinx/coroutines/sync/SemaphoreSegment;)Lkotlinx/coroutines/sync/SemaphoreSegment;", 1);

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // The id arrives boxed. Any Number is accepted and converted to long.
        long longValue = ((Number) obj).longValue();
        SemaphoreSegment previous = (SemaphoreSegment) obj2;
        int size = SemaphoreSupport.segmentSize;
        // The new segment keeps a link to the previous one.
        return new SemaphoreSegment(longValue, previous, 0);
    }

    public CreateSegmentFunction(int i, Class c, String s, String s1, int i1) {
        super(i, c, s, s1, i1);
    }
}
