// Stand-in for the KSW crypto toolkit (outside library): only the members this project calls.
package de.governikus.bea.beaToolkit;

public record ManufacturerConfigDTO(String product, String manufacturerName, String manufacturerId) {
}
