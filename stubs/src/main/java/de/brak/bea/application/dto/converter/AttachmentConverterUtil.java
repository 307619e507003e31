// Stand-in for the beA application DTOs (outside library): only the members this project calls.
package de.brak.bea.application.dto.converter;

import de.brak.bea.application.dto.soap.dto.AttachmentSoapDTO;

public final class AttachmentConverterUtil {
    private AttachmentConverterUtil() {
    }

    /** The attachment's metadata: a copy without its content. */
    public static AttachmentSoapDTO convertToMetadata(AttachmentSoapDTO attachment) {
        AttachmentSoapDTO metadata = new AttachmentSoapDTO().withReference(attachment.getReference())
                .withAlias(attachment.getAlias())
                .withType(attachment.getType())
                .withSymEncAlgorithm(attachment.getSymEncAlgorithm());
        metadata.setSizeKB(attachment.getSizeKB());
        metadata.setSizeEncryptedKB(attachment.getSizeEncryptedKB());
        return metadata;
    }
}
