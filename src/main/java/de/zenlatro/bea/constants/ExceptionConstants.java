/*
 * Holds the error messages of the beA layer as string constants and turns their codes into German
 * user-facing text. Each constant starts with a four-digit code, then " - " and an English
 * sentence. The leading digits group the codes by area: 00xx session, 09xx user, token and rights,
 * 01xx messages, 02xx addressees and address books, 03xx folders, 04xx postboxes, 06xx identities,
 * 07xx HSM, 08xx requests, plus 9999 and 0000. GetExceptionText reads only the first four
 * characters of a text and looks them up in a switch of German HTML fragments, which covers just
 * the 00xx codes and 0901 to 0938. The class holds no state, and its methods can be called in any
 * order.
 */
package de.zenlatro.bea.constants;

import de.zenlatro.core.helper.StringHelper;

/**
 * Declared final and given only static members, so callers reach the messages and the translation
 * through the class name alone.
 */
public final class ExceptionConstants {

    /**
     * Keeps the class from being instantiated from outside, since an instance would carry nothing
     * beyond the static members.
     */
    private ExceptionConstants() {
    }

    /**
     * Session-level codes 0001 to 0003. GetExceptionText has a German text for each of them.
     */
    public static final String BEA_SESSION_INVALID_SESSION = "0001 - The entered Session was invalid!";
    public static final String INVALID_ENCRYPTION_KEY = "0002 - The user hasn't a valid activated security token!";
    public static final String BEA_NO_VALID_REGISTRATION_SESSION_ID = "0003 - The given session ID is not valid for registration!";

    /**
     * User, security-token, SAML, certificate and privilege codes, numbered 0901 to 0941.
     * GetExceptionText translates 0901 to 0938 only, so 0939, 0940 and 0941 come back as the
     * default placeholder.
     */
    public static final String BEA_USER_IS_NOT_VALID = "0901 - The given SafeId isn't valid, no PortalUser found!";
    public static final String BEA_USER_INSUFFICIENT_RIGHTS = "0902 - User hasn't the needed rights";
    public static final String BEA_COULD_NOT_CREATE_SAML_REQUEST = "0903 - SAML Request couldn't been created!";
    public static final String BEA_INVALID_SAML_RESPONSE = "0904 - The given SAML Response was invalid!";
    public static final String BEA_NO_SECURITY_TOKEN = "0905 - Couldn't find SecurityToken for Auth-Certificate";
    public static final String BEA_COULD_NOT_DETERMINE_CERTIFICATE = "0906 - Couldn't determine given Certificate from Request";
    public static final String BEA_DATE_CONVERT_ERROR = "0907 - The given date couldn't been converted!";
    public static final String BEA_INSUFFICIENT_RIGHTS = "0908 - The user hasn't the needed rights!";
    public static final String BEA_INVALID_USERNAME_PASSWORD = "0909 - The given username/password was invalid!";
    public static final String BEA_INVALID_CERTIFICATE = "0910 - The given certificate was invalid!";
    public static final String BEA_INVALID_CERTICATE_KEY_LENGHT = "0911 - The key lenght of the given certificate isn't valid!";
    public static final String BEA_COULD_NOT_CREATE_SECURITY_TOKEN = "0912 - Couldn't create the security token for the given data!";
    public static final String BEA_COULD_NOT_CREATE_SIGNED_PRIVILEGE = "0913 - Couldn't create the signed privilege for the given data!";
    public static final String BEA_COULD_NOT_SAVE_DATA_IN_SAFE = "0914 - Couldn't save given data in SAFE!";
    public static final String BEA_INVALID_TOKEN_NAME = "0915 - The choosen token name is invalid/not unique! Please choose another token name!";
    public static final String BEA_COULD_NOT_LOOKUP_PORTALUSER_IN_SAFE = "0916 - Couldn't lookup PortalUser in SAFE!";
    public static final String BEA_COULD_NOT_MODIFY_PORTALUSER_IN_SAFE = "0917 - Couldn't modify PortalUser in SAFE!";
    public static final String BEA_NO_ADMIN_RIGHTS = "0918 - The user hasn't the needed admin rights!";
    public static final String BEA_PRIVILEGE_ALREADY_GRANTED = "0919 - At least one of the given privileges was already granted to given user!";
    public static final String BEA_COULD_NOT_REMOVE_PRIVILEGE_NO_PRIVILEGE = "0920 - The given privilege was not assigned to the given user and therefore couldn't be removed!";
    public static final String BEA_COULD_NOT_REMOVE_PRIVILEGE = "0921 - The given privilege couldn't be removed!";
    public static final String BEA_COULD_NOT_CREATE_EMPLYEE = "0922 - The employee couldn't be created!";
    public static final String BEA_COULD_NOT_DETERMINE_SECURITY_TOKENS = "0923 - Couldn't determine security token for given postbox Id!";
    public static final String BEA_COULD_NOT_DELETE_CURRENT_TOKEN = "0924 - Couldn't delete the security token you're logged in with!";
    public static final String BEA_COULD_NOT_DELETE_TOKEN = "0925 - Couldn't delete the given security token!";
    public static final String BEA_COULD_NOT_DELETE_LAST_HARDWARE_TOKEN = "0926 - Couldn't delete the last hardware token!";
    public static final String BEA_COULD_NOT_DELETE_LAST_ACTIVE_TOKEN = "0927 - Couldn't delete the last active token!";
    public static final String BEA_ALREADY_REGISTERED = "0928 - User is already registered!";
    public static final String BEA_NOT_PREPARED = "0929 - User isn't prepared for registration!";
    public static final String BEA_COULD_NOT_REGISTER_ORGANIZATIONAL = "0930 - Couldn't register organizational postboxes with this interface!";
    public static final String BEA_COULD_NOT_DETERMINE_PORTALUSER = "0931 - Couldn't determine portal user for given hardware token!";
    public static final String BEA_COULD_NOT_VERIFY_CERTIFICATE = "0932 - Couldn't verify the given certificate!";
    public static final String BEA_COULD_NOT_DETERMINE_ENCRYPTION_DATA = "0933 - Couldn't determine encryption data!";
    public static final String BEA_FROM_WITHOUT_UNTIL = "0934 - FROM without UNTIL or UNTIL without FROM!";
    public static final String BEA_FROM_AFTER_UNTIL = "0935 - The given FROM date is after the given UNTIL date!";
    public static final String BEA_DELETE_USER_EXCEPTION = "0936 - The portal user could't be deleted";
    public static final String BEA_DELETE_USER_EXCEPTION_WRONG_SAFEID = "0937 - The user is not allowed to delete the portal user with the given SafeId";
    public static final String BEA_MODIFICATION_OF_PORTALUSER_IS_NOT_ALLOWED = "0938 - It is not allowed to modify this PortalUser";
    public static final String BEA_INVALID_TOKEN_FOR_AUTH_MAC = "0939 - It is not allowed to create an AUTH Mac for a Software Token";
    public static final String BEA_NO_NEED_FOR_AUTH_MAC = "0940 - There is no need for an AUTH Mac.";
    public static final String BEA_NO_NEED_FOR_CRYPTO_MAC = "0941 - There is no need for a CRYPTO Mac.";

    public static final String BEA_MESSAGE_INVALID_MESSAGE_ID = "0101 - The given MessageId is invalid!";
    public static final String BEA_MESSAGE_INVALID_DATE = "0102 - The date of the requested message couldn't been parsed!";
    public static final String BEA_MESSAGE_COULD_NOT_CREATE_NEW_MESSAGE = "0103 - New Message couldn't been created!";
    public static final String BEA_MESSAGE_ATTACHMENT_NOT_FOUND = "0104 - The given Attachment couldn't been found!";
    public static final String BEA_MESSAGE_COULD_NOT_SEND_TO_EGVP = "0105 - Message couldn't been sent to EGVP recivier!";
    public static final String BEA_MESSAGE_COULD_NOT_SAVED = "0106 - Message couldn't been saved!";
    public static final String BEA_MESSAGE_COULD_NOT_DELETED = "0107 - Message couldn't been deleted!";
    public static final String BEA_MESSAGE_COULD_NOT_DELETED_RESTRICTION = "0108 - The given message couldn't be deleted due to beA system restrictions!";
    public static final String BEA_MESSAGE_NOT_A_DRAFT = "0109 - The given message isn't a draft message and therefore can't been saved or send!";
    public static final String BEA_MESSAGE_NOT_MOVEABLE = "0110 - The given message draft can't be moved outside the draft folder and it's subfolders!";
    public static final String BEA_MESSAGE_NOT_IN_DRAFT_FOLDER = "0111 - The given message can't be moved, because it is not in a draft folder!";
    public static final String BEA_MESSAGE_NOT_MOVEABLE_TO_DRAFT = "0112 - The given message isn't a draft and therefore can't be moved to a draft folder!";
    public static final String BEA_MESSAGE_NOT_MOVEABLE_DIFFERENT_POSTBOXES = "0113 - Messages are not movable from one to another postbox!";
    public static final String BEA_MESSAGE_NOT_MOVEABLE_DIFFERENT_ROOT_LEVELS = "0114 - The given message can't be moved, because you can't move messages to different folder root levels!";
    public static final String BEA_MESSAGE_NOT_MOVEABLE_TRASH = "0115 - The given message can't be moved out of the trash folder, please use 'restoreMessageFromTrash' instead!";
    public static final String BEA_MESSAGE_COMMENT_NOT_FOUND = "0116 - The comment couldn't be found for given message!";
    public static final String BEA_NO_PROCESSCARDS = "0117 - No processcards for given message!";
    public static final String BEA_COULD_NOT_DETERMINE_PROCESSCARDS = "0118 - Couldn't determine processcards for given message!";
    public static final String BEA_MESSAGE_ALREADY_IN_TRASH = "0119 - The given message is already in the trash folder!";
    public static final String BEA_MESSAGE_NOT_DELETABLE_OUTBOX = "0120 - The given message is in the outbox folder, messages in this folder cann't be moved to trash!";
    public static final String BEA_SENDER_INVALID = "0121 - The given message couldn't be sent. The sender of the message is invalid!";
    /**
     * Uses the same prefix 0121 as BEA_SENDER_INVALID above. Any lookup keyed on the first four
     * characters, such as GetExceptionText, gives both texts the same result.
     */
    public static final String BEA_ADDRESSEE_INVALID = "0121 - The given message couldn't be sent. At least one of the addressees of the message is invalid!";
    /**
     * Numbering goes on at 0122 after the two 0121 entries and runs to 0125 in this group.
     */
    public static final String BEA_NO_PROCESSCARDS_AVAILABLE = "0122 - There are no messages with processcards in given postbox!";
    public static final String BEA_MESSAGE_COULD_NOT_SEND_MISSING_ATTACHMENT_SIGNATURE = "0123 - The message couldn't be sent, because there are missing attachment signatures.";
    public static final String BEA_MESSAGE_COULD_NOT_SEND_MISSING_SUBJECT = "0124 - The message couldn't be sent, because the subject is empty";
    public static final String BEA_MESSAGE_ATTACHMENT_ALREADY_EXISTS = "0125 - The message can't contain attachments with the same filename.";

    /**
     * Addressee-search and address-book codes in the 02xx range. Codes 0201 to 0203 each name one
     * search parameter that the caller is asked to leave out and retry without.
     */
    public static final String BEA_ADDRESSEE_INVALID_PARAMETER_CHAMBERTYPE = "0201 - The parameter ChamberType is currently invalid, please retry without this parameter";
    public static final String BEA_ADDRESSEE_INVALID_PARAMETER_IDENTITYSTATUS = "0202 -The parameter IdentityStatus is currently invalid, please retry without this parameter";
    public static final String BEA_ADDRESSEE_INVALID_PARAMETER_IDENTITYTYPE = "0203 - The parameter IdentityType is currently invalid, please retry without this parameter";
    public static final String BEA_ADDRESSBOOK_COULD_NOT_READ = "0204 - The requested Addressbook is empty or couldn't been red.";
    public static final String BEA_ADDRESSBOOK_COULD_NOT_SAVE = "0205 - The addressbook couldn't been saved!";
    /**
     * The message itself states the minimum search input: two parameters of at least two
     * characters each, or one type. Whatever raises this text must apply that same rule, or the
     * text will not match it.
     */
    public static final String BEA_INVALID_SEARCH_PARAMETERS = "0206 - The given search parameter are insufficient. Please provide at least 2 parameters with at least 2 characters (if the value is a string) or 1 type (if the value is a type)!";
    public static final String BEA_NO_IDENTITY_DATA = "0207 - There is no data for given Identity, because of the IdentitySourceType!";

    /**
     * Folder codes 0301 to 0314, for lookup, save, delete, nesting depth, root-level limits and
     * postbox changes.
     */
    public static final String BEA_FOLDER_COULD_NOT_FOUND = "0301 - Folder couldn't been found!";
    public static final String BEA_FOLDER_COULD_NOT_SAVED = "0302 - Folder couldn't been saved!";
    public static final String BEA_FOLDER_COULD_NOT_DELETED = "0303 - Folder couldn't been deleted!";
    public static final String BEA_FOLDER_COULD_NOT_DELETED_BASE_FOLDER = "0304 - The given folder is a beA system folder and therefore can't be deleted!";
    public static final String BEA_FOLDER_ALREADY_EXISTS_IN_PARENT_FOLDER = "0305 - The given folder name already exists in given parent Folder";
    public static final String BEA_FOLDER_SUBFOLDER_CREATION_NOT_SUPPORTED = "0306 - Sub-Folder creation not allowed yet!";
    public static final String BEA_FOLDER_TO_MANY_SUBFOLDER = "0307 - The given folder couldn't be created, because only 2 levels of subfolders are allowed!";
    public static final String BEA_CUSTOM_FOLDER_NOT_ALLOWED_ON_ROOT_LEVEL = "0308 - The given folder couldn't be created, because it's not allowed to create a folder in the root level";
    public static final String BEA_FOLDER_NOT_ALLOWED_IN_OUTBOX_OR_TRASH = "0309 - The given folder couldn't be created, because it's not allowed to create a folder in the trash or outbox folder!";
    public static final String BEA_SYSTEM_FOLDER_NO_EDIT = "0310 - The given folder couldn't be edited, because it's not allowed to edit root level folder!";
    public static final String BEA_FOLDER_CANNOT_CHANGE_ROOT_LEVEL = "0311 - The given folder couldn't been updated. The given parent folder has another root level then the given folder!";
    public static final String BEA_FOLDER_UPDATE_INFORMATION_MISSING = "0312 - At least one update information missing. Please provide new folder name and/or new parentFolderId!";
    public static final String BEA_FOLDER_NOT_FOUND = "0313 - Couldn't find folder/parentFolder for given ID!";
    public static final String BEA_FOLDER_NOT_ALLOWED_POSTBOX_CHANGE = "0314 - Couldn't update folder. Changing the postbox is not allowed!";

    /**
     * Postbox-resolution codes: 0401 is used when the postbox comes from a message, 0402 when it
     * comes from any other object.
     */
    public static final String BEA_NO_POSTBOX_FOR_MESSAGE = "0401 - The postbox couldn't be evaluated from given message!";
    public static final String BEA_NO_POSTBOX_FOR_OBJECT = "0402 - The postbox couldn't be evaluated from given object!";

    /**
     * Identity codes in the 06xx range, including a lookup failure in the Virtual Attribute
     * Service.
     */
    public static final String BEA_IDENTITY_NOT_FOUND = "0601 - Identity couldn't been found!";
    public static final String BEA_VAS_LOOKUP_ERROR = "0602 - An error occurred during VAS (Virtual Attribute Service), please try again later.";

    /**
     * HSM codes 0701 to 0705, for creating the session key and for transcoding or encrypting the
     * message and its subject.
     */
    public static final String BEA_HSM_COULD_NOT_CREATE_SESSIONKEY = "0701 - The SessionKey couldn't be created!";
    public static final String BEA_HSM_COULD_NOT_TRANSCODE_MESSAGE = "0702 - Message couldn't be transcoded!";
    public static final String BEA_HSM_COULD_NOT_TRANSCODE_SUBJECT = "0703 - Subject couldn't be transcoded!";
    public static final String BEA_HSM_COULD_NOT_ENCRYPT_MESSAGE = "0704 - Message couldn't be encrypted!";
    public static final String BEA_HSM_COULD_NOT_ENCRYPT_SUBJECT = "0705 - Subject couldn't be encrypted!";

    /**
     * The single 08xx code, for a request that is missing a mandatory field.
     */
    public static final String BEA_INVALID_REQUEST = "0801 - Invalid request! At least one mandatory field in the request is missing. Please check WSDL description!";

    public static final String BEA_UNKNOWN_ERROR = "9999 - Shouldn't happen :P";

    /**
     * Prefix 0000 sits below every real code and has no case in GetExceptionText.
     */
    public static final String NOT_IMPLEMENTED = "0000 - Not implemented yet";

    public static String GetExceptionText(String text) {
        // Every constant here starts with exactly four digits, even "0202 -The parameter" with its
        // missing space, so a fixed slice from position 0 to 4 isolates the code. A new constant
        // whose code has a different width would break this lookup.
        String number_string = StringHelper.SubString(text, 0, 4);
        // A switch on a String compares with equals. If the extracted value were null, Java would
        // throw a NullPointerException here before any case is tried.
        switch (number_string) {
            case "0001":
                return "BeA Fehler 0001: <br>Die aufgerufene Session ist ungültig!";
            case "0002":
                return "BeA Fehler 0002: <br>Der Anwender hat keinen korrekt aktivierten Sicherheitsschlüssel.";
            case "0003":
                return "BeA Fehler 0003: <br>Die übergebene Session ID kann nicht für eine Registrierung verwendet werden.";
            case "0901":
                return "BeA Fehler 0901: <br>Die übergebene SafeID ist ungültig, es wurde kein beA User gefunden.";
            case "0902":
                return "BeA Fehler 0902: <br>Der Anwender hat nicht die notwendigen Rechte.";
            case "0903":
                return "BeA Fehler 0903: <br>Die Sicherheitsanfrage (SAML request) konnte nicht erstellt werden.";
            case "0904":
                return "BeA Fehler 0904: <br>Die Sicherheitsantwort (SAML response) ist nicht gültig.";
            case "0905":
                return "BeA Fehler 0905: <br>Der Sicherheitsschlüssel für das Authentisierungzertifikat wurde nicht gefunden";
            case "0906":
                return "BeA Fehler 0906: <br>Das Zertifikat für die Sicherheitsanfrage konnte nicht bestimmt werden.";
            case "0907":
                return "BeA Fehler 0907: <br>Das übergebene Datum konnte nicht konvertiert werden.";
            // Returns the same sentence as 0902, because both English constants describe a user
            // without the needed rights.
            case "0908":
                return "BeA Fehler 0908: <br>Der Anwender hat nicht die notwendigen Rechte.";
            case "0909":
                return "BeA Fehler 0909: <br>Der Username oder das Passwort sind nicht richtig.";
            case "0910":
                return "BeA Fehler 0910: <br>Das übergebene Zertifikat ist ungültig.";
            case "0911":
                return "BeA Fehler 0911: <br>Die Schlüssellänger des Zertifikats ist ungültig.";
            case "0912":
                return "BeA Fehler 0912: <br>Für die übergebenen Daten konnte kein Sicherheitssschlüssel erstellt werden.";
            case "0913":
                return "BeA Fehler 0913: <br>Keine Signaturrechte für die übergebenen Daten.";
            case "0914":
                return "BeA Fehler 0914: <br>Die übergebenen Daten konnten nicht im Postfach gespeichert werden.";
            case "0915":
                return "BeA Fehler 0915: <br>Die Bezeichnung des ausgewählten Sicherheitsschlüsse ist ungültig oder nicht eindeutig. Bitte wählen Sie eine andere Bezeichnung.";
            case "0916":
                return "BeA Fehler 0916: <br>Der BeA User konnte im Postfach nicht gesucht werden.";
            case "0917":
                return "BeA Fehler 0917: <br>Die Daten des BeA User konnten nicht geändert werden.";
            case "0918":
                return "BeA Fehler 0918: <br>Der User hat nicht die benötigten Administratorrechte.";
            case "0919":
                return "BeA Fehler 0919: <br>Mindestens eine der Rechte wurde bereits einem anderen User garantiert.";
            case "0920":
                return "BeA Fehler 0920: <br>Das ausgewählte Recht wurde dem User nicht zugeordnet und kann daher nicht entfernt werden.";
            case "0921":
                return "BeA Fehler 0921: <br>Das ausgewählte Recht konnte nicht entfernt werden.";
            case "0922":
                return "BeA Fehler 0922: <br>Der Mitarbeiter konnte nicht erstellt werden.";
            case "0923":
                return "BeA Fehler 0923: <br>Der Sicherheitsschlüssel für das Postfach konnte nicht bestimt werden.";
            case "0924":
                return "BeA Fehler 0924: <br>Der Sicherheitsschlüssel mit dem Sie eingeloggt sind kann nicht entfernt werden.";
            case "0925":
                return "BeA Fehler 0925: <br>Der ausgewählte Sicherheitsschlüssel kann nicht entfernt werden.";
            case "0926":
                return "BeA Fehler 0926: <br>Der Sicherheitsschlüssel kann nicht entfernt werden.";
            case "0927":
                return "BeA Fehler 0927: <br>Der zuletzt aktive Sicherheitsschlüssel kann nicht entfernt werden.";
            case "0928":
                return "BeA Fehler 0928: <br>Der User ist bereits registriert.";
            case "0929":
                return "BeA Fehler 0929: <br>Der User kann (noch) nicht registriert werden.";
            case "0930":
                return "BeA Fehler 0930: <br>Über diese Schnittstelle können Postfächer für Organisationen nicht eingerichtet werden.";
            case "0931":
                return "BeA Fehler 0931: <br>Der User für diesen Sicherheitsschlüssel kann nicht bestimmt werden.";
            case "0932":
                return "BeA Fehler 0932: <br>Das ausgewählte Zertifikat kann nicht verifiziert werden.";
            case "0933":
                return "BeA Fehler 0933: <br>Die verschlüsselten Daten können nicht verifiziert werden.";
            // For 0934 and 0935 the German text quotes the English wording of the matching
            // constant as the detail of a faulty request.
            case "0934":
                return "BeA Fehler 0934: <br>Fehlerhafte Anfrage: 'FROM without UNTIL or UNTIL without FROM'.";
            case "0935":
                return "BeA Fehler 0935: <br>Fehlerhafte Anfrage: 'The given FROM date is after the given UNTIL date'.";
            case "0936":
                return "BeA Fehler 0936: <br>Der BeA User konnte nicht gelöscht werden.";
            case "0937":
                return "BeA Fehler 0937: <br>Sie sind nicht berechtigt, den BeA User mit der angebenen SafeID zu löschen.";
            case "0938":
                return "BeA Fehler 0938: <br>Sie sind nicht berechtigt, den BeA User mit der angebenen SafeID zu verändern.";
            // Reached by every prefix without a case above, which means all of 01xx to 08xx, 0939
            // to 0941, 9999 and 0000. It is also reached by any text whose first four characters
            // are not a listed code.
            default:
                return "TODO";
        }
    }

    /**
     * Small manual check of the lookup that prints a single result to standard output.
     */
    public static void main(String[] arg) {
        System.out.println(GetExceptionText(BEA_ADDRESSBOOK_COULD_NOT_READ) + "<");
    }

}
