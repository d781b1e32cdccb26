/*
 * Writes a FilePayload into an EncoderContext as two named fields, "files" and then "orgId". It
 * does this through one shared instance whose field keys are built once, in the static
 * initializer.
 */
package unnamed;

import java.io.IOException;

public final class FilesOrgIdEncoder implements ValueEncoder {
	public static final FilesOrgIdEncoder INSTANCE;
	public static final FieldKey FILES_FIELD;
	public static final FieldKey ORG_ID_FIELD;


	static {
		INSTANCE = new FilesOrgIdEncoder();
		FILES_FIELD = FieldKey.of("files");
		ORG_ID_FIELD = FieldKey.of("orgId");
	}

	@Override
	public final void encode(final Object o, final Object o2) throws IOException {
		// Both casts throw ClassCastException on other types, and the payload must also be a
		// FilePayloadValue.
		final FilePayload payload = (FilePayload) o;
		final EncoderContext context = (EncoderContext) o2;
		context.add(FilesOrgIdEncoder.FILES_FIELD, ((FilePayloadValue) payload).files);
		context.add(FilesOrgIdEncoder.ORG_ID_FIELD, ((FilePayloadValue) payload).orgId);
	}
}
