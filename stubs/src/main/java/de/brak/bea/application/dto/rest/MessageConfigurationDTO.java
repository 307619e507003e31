// Stand-in for the beA application DTOs (outside library): only the members this project calls.
package de.brak.bea.application.dto.rest;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class MessageConfigurationDTO {
    private Integer maxAttachmentCount;
    private Long maxAttachmentSizeInKB;
    private List<String> attachmentExtensionBlacklist;
}
