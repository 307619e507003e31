// Stand-in for the KSW crypto toolkit (outside library): only the members this project calls.
package de.governikus.bea.kswtoolkit.payload;

import de.brak.bea.application.dto.soap.dto.FolderOverviewSoapDTO;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class DecryptFolderOverviewPayload extends SessionPayload {
    private FolderOverviewSoapDTO folderOverview;
}
