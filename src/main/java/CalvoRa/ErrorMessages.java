/*
 * Japanese message catalogue used by Localizer. A shared instance maps English error texts, used
 * as keys, to translations. translate swaps in a translation only when the requested language is
 * Localizer's localized language and an entry exists. newError creates exceptions through
 * Localizer with this catalogue as translator, so callers pass the English key and any placeholder
 * arguments.
 */
package CalvoRa;

import java.util.Hashtable;

import rssbus.RSBException;

public class ErrorMessages implements MessageTranslator {
    /**
     * Single instance that newError hands to Localizer as the translator.
     */
    public static ErrorMessages INSTANCE = new ErrorMessages();
    /**
     * Keyed by the exact English text, including punctuation and spacing. A message that differs
     * by one character finds no entry; for example, the column update key contains two spaces
     * after {0}.
     */
    private Hashtable<String, String> messages = null;

    /**
     * Entries from the SharePoint Online authentication message on map to English text, so the
     * localized language still shows English for those messages. Placeholders are matched by
     * number, not position: the delete message's translation uses {1} before {0}.
     */
    protected ErrorMessages() {
        // Hashtable rejects null keys and values, so every key and translation put here must be a
        // non-null string.
        messages = new Hashtable<>();
        messages.put("URL is null or empty.", "URL が null または空です。");
        messages.put("The new attachment URL could not be retrieved: {0}", "新しい添付ファイルのURLが取得できませんでした: {0}");
        messages.put("The local filename is invalid.", "指定されたローカルファイル名が無効です。");
        messages.put("Your parameter names and values must contain the same number of entries.", "パラメータ名のエントリ数はパラメータ値のエントリ数と同じでなければなりません。");
        messages.put("This operation is not supported in the GAE platform.", "この操作はGAEプラットフォームでサポートされていません。");
        messages.put("Invalid URL: {0}", "無効なURL: {0}");
        messages.put("The remote file must be specified.", "リモートファイルを指定する必要があります!");
        messages.put("The user, password, or site URL cannot be empty.", "ユーザー、パスワード、またはWebサイトのURLを空にすることはできません。");
        messages.put("The site URL cannot be empty.", "WebサイトのURLを空にすることはできません。");
        messages.put("Each MetadataName must have a corresponding MetadataValue.", "各MetadataNameに対応するMetadataValueを指定する必要があります。");
        messages.put("To perform Single Sign On, you must use the NTLM or NEGOTIATE Auth Scheme.", "NTLMとNEGOTIATE認証方式でシングルなサインオンのみを使用することができます。");
        messages.put("You must either set a password, provide an auth cookie, or enable SSO to connect to SharePoint.", "SharePointに接続するには、パスワードの設定、認証クッキーの設定、SSOの有効化のいずれかを行う必要があります。");
        messages.put("You must either set an auth cookie or specify a username and password to connect to SharePoint Online.", "SharePointオンラインに接続するには、認証クッキーを設定するか、またはユーザー名とパスワードを指定する必要があります。");
        messages.put("You must specify the Location connection string property or specify the Schema Directory where the schema file will be written.", "Location接続文字列プロパティを指定するか、またはスキーマファイルが書き込まれるSchemaDirectoryを指定する必要があります。");
        messages.put("The list must be specified.", "リストを指定する必要があります。");
        messages.put("Specify the {0} to delete data from {1}.", "{1}からデータを削除するためには、{0}を指定します。");
        messages.put("The list in which the item is to be inserted must be specified.", "項目が挿入されるリストを指定する必要があります。");
        messages.put("Specify the {0} column  to update data in the {1} table.", "{1}テーブルにデータを更新するためには、{0}列を指定します。");
        messages.put("Invalid Id.", "無効なID。");
        messages.put("A taxonomy field with the name {0} could not be located.", "{0}という分類法フィールドが見つかりませんでした。");
        messages.put("Unsupported operator in filter criteria: [{0}]", "フィルタ基準にサポートされていない演算子があります: [{0}]");
        messages.put("There may be additional results to return that were missed by the query. Specify a higher page size to get all results.", "クエリによって返さない結果があるかもしれません。すべての結果を取得するためには、より大きなページサイズを指定してください。");
        messages.put("The request to SharePoint Online could not be authenticated. {0}", "The request to SharePoint Online could not be authenticated. {0}");
        messages.put("The authentication cookie could not be retrieved from SharePoint Online.", "The authentication cookie could not be retrieved from SharePoint Online.");
        // The values here, down through the batch-operation entry, are English as well. Several of
        // them reword the key instead of copying it (the host name, realm, UPDATE statement and
        // batch-operation entries). For those messages the localized language therefore shows
        // different English from other languages.
        messages.put("The table name is required", "The table name is required");
        messages.put("The File connection property is required", "The File connection property is required");
        messages.put("The connection Id does not exist.", "The connection Id does not exist.");
        messages.put("The URL is required", "The URL is required");
        messages.put("Connection set property error, Property: {0} , Value: {1}", "Connection set property error, Property: {0} , Value: {1}");
        messages.put("Connection set property failed.", "Connection set property failed.");
        messages.put("The XML could not be parsed: {0}", "The XML could not be parsed: {0}");
        messages.put("Retrieving SharePoint host name failed.", "Retrieving SharePoint host name is failed.");
        messages.put("Retrieving SharePoint realm failed.", "Retrieving SharePoint realm is failed.");
        messages.put("The {0} column is not found.", "The {0} column is not found.");
        messages.put("The {0} query is invalid. Error: {1}", "The {0} query is invalid. Error: {1}");
        messages.put("The value in set clause could not be evaluated.", "The value in set clause could not be evaluated.");
        messages.put("The column in set clause MUST be the general column.", "The column in set clause MUST be the general column.");
        messages.put("The statement is not an UPDATE statement.", "The statement is not the update statement.");
        messages.put("The '{0}' table is not supported in REST API.", "The '{0}' table is not supported in REST API.");
        messages.put("The batch operation is not supported for the '{0}' table.", "The batch operation does not support for the '{0}' table.");
        // Japanese translations resume here, although the GetValidTerms entry below again maps to
        // English.
        messages.put("Both a List and an ItemId must be specified to return Attachments.", "添付ファイルを返すには、ListとItemIdの両方を指定する必要があります。");
        messages.put("Both a List and an ColumnName must be specified to return GetValidTerms.", "Both a List and an ColumnName must be specified to return GetValidTerms.");
        messages.put("The List must be specified to return Views.", "クエリで要求するビューの基になるリストを指定してください。");
    }

    @Override
    public String translate(String language, String message) {
        String msg = message;
        // The comparison is exact and case-sensitive. A null language throws NullPointerException
        // here.
        if (language.equals(Localizer.LOCALIZED_LANGUAGE)) {
            String localizedMsg = this.messages.get(message);
            // When the lookup finds no entry, the message is returned as given. For example,
            // "Invalid Id." becomes "無効なID。" only for the localized language; every other language
            // gets "Invalid Id." unchanged.
            if (!Utils.isNullOrEmpty(localizedMsg)) {
                msg = localizedMsg;
            }
        }

        return msg;
    }

    /**
     * Builds the exception through Localizer with this catalogue as translator. key is the English
     * text used for lookup, and args are passed along for its numbered placeholders.
     */
    public static RSBException newError(String code, String key, Object... args) {
        return Localizer.createException(INSTANCE, code, key, args);
    }
}
