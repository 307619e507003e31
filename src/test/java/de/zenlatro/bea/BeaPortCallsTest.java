/*
 * Logs in as A once for the whole class and logs out after the last test. It checks the folder
 * list, address lookups and search, and the rights calls, which go through the ServiceUtil
 * instance. Most tests only read fixture data. Permissions grants a right and revokes it again,
 * then checks that no right granted to B remains afterwards.
 */
package de.zenlatro.bea;

import static org.junit.jupiter.api.Assertions.*;
import static standin.StandinServers.*;

import de.brak.bea.application.dto.soap.dto.AccessRightSoapDTO;
import de.brak.bea.application.dto.soap.dto.PermissionSoapDTO;
import de.brak.bea.application.dto.soap.dto.PostboxSoapDTO;
import de.zenlatro.bea.BeaHelper.BeaAdressParam;
import de.zenlatro.bea.BeaHelper.IdentType;
import de.zenlatro.bea.KSWUtil.ServiceUtil;
import de.zenlatro.core.helper.MyCalendar;

import java.io.IOException;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** As postbox A: folders, the address book and the rights calls, answered from the beA stand-in's state. */
class BeaPortCallsTest
{
	/**
	 * This safe ID is not in the address book: a single lookup returns null, and list lookups drop
	 * it.
	 */
	private static final String UNKNOWN = "DE.BRAK.999999.X";
	private static BeaHelper bea;
	private static ServiceUtil service;

	@BeforeAll
	static void LoginA() throws Exception
	{
		bea = Login(A);
		// The ServiceUtil instance is taken right after A's login.
		service = ServiceUtil.getInstance();
	}

	@AfterAll
	static void LogoutA()
	{
		bea.Logout();
	}

	@Test
	void Folders() throws Exception
	{
		assertEquals(List.of("Posteingang", "Gesendet", "Papierkorb", "Mandat Meyer"), bea.GetFolderList());
		assertTrue(bea.IsFolder("Mandat Meyer"));
		assertFalse(bea.IsFolder("Verfahren Schulz"));
		// The date is a lower bound, so a start one day in the future must give an empty result.
		assertTrue(bea.GetMessagesFromInbox(MyCalendar.currentDateTime().AddSeconds(86400)).isEmpty());
		// A folder name that does not exist raises an IOException naming that folder.
		Exception unknown = assertThrows(IOException.class, () -> bea.GetAllMessagesFromFolder("Fehlt"));
		assertEquals("beA Postbox enthält keinen Ordner mit dem Namen 'Fehlt'", unknown.getMessage());
	}

	@Test
	void AddressBook()
	{
		BeaAdressParam b = bea.GetAdressFromSafeID(B);
		assertEquals("Bernd Becker", b.GetVornameName());
		assertEquals("Hafenstraße 3a, 20457 Hamburg", b.GetAnschriftOrt());
		assertEquals("Rechtsanwalt", b.GetTypName());
		BeaAdressParam court = bea.GetAdressFromSafeID(COURT);
		assertTrue(court.IsJustiz());
		assertEquals("Amtsgericht Musterstadt", court.GetName());
		assertEquals("Gerichtsplatz 1, 54321 Musterstadt", court.GetAnschriftOrt());
		assertNull(bea.GetAdressFromSafeID(UNKNOWN));
		// Unknown IDs are dropped while the order of the known ones is kept.
		assertEquals(List.of(B, COURT), SafeIds(bea.GetAdressListFromSafeIDList(List.of(B, UNKNOWN, COURT))));

		// The name search ignores case ("becker" finds B), the postal code alone works, and "A*"
		// matches both A and the court. With every field empty the search returns nothing rather
		// than all entries.
		assertEquals(List.of(B), SafeIds(bea.SearchAdressList("becker", "", "", "", IdentType.All)));
		assertEquals(List.of(B), SafeIds(bea.SearchAdressList("", "", "20457", "", IdentType.All)));
		assertEquals(List.of(A, COURT), SafeIds(bea.SearchAdressList("A*", "", "", "", IdentType.All)));
		assertTrue(bea.SearchAdressList("", "", "", "", IdentType.All).isEmpty());
	}

	private static List<String> SafeIds(List<BeaAdressParam> list)
	{
		return list.stream().map(BeaAdressParam::GetSafeID).toList();
	}

	@Test
	void Permissions() throws Exception
	{
		assertEquals(List.of(A), service.getAdministeredPostboxes().stream().map(PostboxSoapDTO::getSafeId).toList());
		// Each right reads "postbox identity [permissions]"; A must hold all seven permissions on
		// its own postbox.
		assertTrue(Rights(service.getAccessRights().getAccessRights()).contains(A + " " + A + " [NACHRICHTENUEBERSICHT_OEFFNEN, NACHRICHT_ERSTELLEN, NACHRICHT_LOESCHEN, NACHRICHT_OEFFNEN, NACHRICHT_ORGANISIEREN, NACHRICHT_SENDEN, RECHTE_VERWALTEN]"));
		// Which roles can be given depends on the user: B gets three, C only MITARBEITER.
		assertEquals(List.of("VERTRETER", "ZUSTELLUNGSBEVOLLMAECHTIGTER", "MITARBEITER"), service.getPossibleRolesForUser(B, A).getRoles());
		assertEquals(List.of("MITARBEITER"), service.getPossibleRolesForUser(C, A).getRoles());

		List<PermissionSoapDTO> open = Permissions("NACHRICHT_OEFFNEN");
		// Granting returns true the first time and false when the right is already held; deleting
		// returns true. The checks afterwards confirm nothing is left for B.
		assertTrue(service.addUserPermission(B, A, open));
		assertFalse(service.addUserPermission(B, A, open));
		assertEquals("[NACHRICHT_OEFFNEN]", Names(service.getUsersWithPermissions(B, A).getPermissions()));
		assertTrue(Rights(service.getAccessRightsGranted().getAccessRights()).contains(A + " " + B + " [NACHRICHT_OEFFNEN]"));
		assertTrue(service.deleteUserPermission(B, A, open));
		assertEquals("[]", Names(service.getUsersWithPermissions(B, A).getPermissions()));
		assertTrue(Rights(service.getAccessRightsGranted().getAccessRights()).stream().noneMatch(r -> r.contains(B)));
	}

	private static List<PermissionSoapDTO> Permissions(String name)
	{
		PermissionSoapDTO permission = new PermissionSoapDTO();
		permission.setName(name);
		return List.of(permission);
	}

	private static String Names(List<PermissionSoapDTO> permissions)
	{
		return permissions.stream().map(PermissionSoapDTO::getName).toList().toString();
	}

	private static List<String> Rights(List<AccessRightSoapDTO> rights)
	{
		// Formats a right as postbox ID, identity ID and the list of permission names, matching
		// the strings the assertions look for.
		return rights.stream().map(r -> r.getPostboxSafeId() + " " + r.getIdentitySafeId() + " " + Names(r.getPermissions())).toList();
	}
}
