/*
 * Imports accounts and financial periods for one buyer from an XML file, parsing the whole file
 * and then visiting every element in document order. An element named as the template's period
 * node becomes a financial period added to the buyer. Any other element is tried as an account,
 * and an account that is built goes to the account service's editAccount at once. After the loop,
 * editBuyer is called if periods were found and the new accounts go to the post-import step. The
 * file is deleted on success and on failure alike, and progress counts one step per element.
 */
package com.drarotro.easycapture.core.services.accounting.aimport.importer.xml;

import com.google.inject.assistedinject.Assisted;
import com.drarotro.common.utils.DataUtil;
import com.drarotro.common.utils.DateUtil;
import com.drarotro.common.utils.log.OBLogger;
import com.drarotro.common.utils.log.OBMarkerOperation;
import com.drarotro.common.utils.progression.ProgressionError;
import com.drarotro.common.utils.progression.ProgressionIndicatorAccountingImport.IMPORT_KEY;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.accounting.accountingEnvironment.FinancialPeriod;
import com.drarotro.easycapture.core.accounting.accounts.Account;
import com.drarotro.easycapture.core.accounting.accounts.SimpleAccount;
import com.drarotro.easycapture.core.accounting.accounts.VATAccount;
import com.drarotro.easycapture.core.accounting.accounts.personal.ClientAccount;
import com.drarotro.easycapture.core.accounting.accounts.personal.SupplierAccount;
import com.drarotro.easycapture.core.accounting.template.imports.xml.AccountsTemplateImportXML;
import com.drarotro.easycapture.core.accounting.template.imports.xml.XMLNodeName;
import com.drarotro.easycapture.core.dao.corporate.buyer.BuyerDAOFactory;
import com.drarotro.easycapture.core.model.part.buyer.Buyer;
import com.drarotro.easycapture.core.services.accounting.IAccountServiceFactory;
import com.drarotro.easycapture.core.services.accounting.WrapperThirdPartTemplate;
import com.drarotro.easycapture.core.services.accounting.aimport.importer.AAccountingImporter;
import com.drarotro.easycapture.core.services.accounting.aimport.importer.AccountingImportParameter;
import com.drarotro.easycapture.core.services.corporate.buyer.IBuyerService;
import com.drarotro.easycapture.core.services.corporate.buyer.IBuyerServiceFactory;
import com.drarotro.easycapture.core.services.corporate.thirdpart.IThirdPartTypeServiceFactory;
import com.drarotro.easycapture.core.services.logs.ILogServiceFactory;
import com.drarotro.easycapture.core.services.translation.IMessagesI18nFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Service used to import accounts and financial periods from an XML file. The template names the
 * element of each kind of account, its child elements holding the account number, the label (and
 * the personal number or the VAT rate), and the account number prefixes of each kind
 * (";"-separated, an empty list meaning any number).
 */
public class AccountingImporterXML extends AAccountingImporter implements IAccountingImporterXML {

	/**
	 * Accounts import template of current XML import operation.
	 */
	private final AccountsTemplateImportXML importTemplate;

	/**
	 * Used only to pass the buyer to editBuyer after periods have been added to it.
	 */
	private final IBuyerService buyerService;

	/**
	 * OBLogger for this class
	 */
	private final OBLogger logger;

	/**
	 * The host context and the template are supplied at each creation; the other services are
	 * built for that host from their factories.
	 */
	@Inject
	public AccountingImporterXML( final IThirdPartTypeServiceFactory thirdPartTypeServiceFactory,
								  final ILogServiceFactory logServiceFactory,
								  final IAccountServiceFactory accountServiceFactory,
								  final IMessagesI18nFactory messagesI18nFactory,
								  final IBuyerServiceFactory buyerServiceFactory,
								  final BuyerDAOFactory pBuyerDAOFactory,
								  @Assisted final HostContext hostContext,
								  @Assisted final AccountsTemplateImportXML importTemplate ) {
		super( hostContext, messagesI18nFactory.create( hostContext ), logServiceFactory.create( hostContext ),
						accountServiceFactory.create( hostContext ), thirdPartTypeServiceFactory.create( hostContext ),
						pBuyerDAOFactory );
		this.importTemplate = importTemplate;
		this.buyerService = buyerServiceFactory.create( hostContext );
		this.logger = new OBLogger( AccountingImporterXML.class, hostContext, OBMarkerOperation.AccountingImport );
	}

	@Override
	public void importAccounting( final AccountingImportParameter importParameter, final Buyer pCurrentBuyer ) {
		// A missing parameter, buyer or file ends the import with an internal error before
		// anything is read, and also before the finally block, so nothing is deleted.
		if ( importParameter == null || pCurrentBuyer == null || importParameter.getImportFile() == null
						|| !importParameter.getImportFile().exists() ) {
			terminateOnError( ProgressionError.INTERNAL_ERROR, null );
			return;
		}
		final File importFile = importParameter.getImportFile();
		try {
			final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Secure processing makes the JAXP parser enforce its processing limits while reading
			// the file.
			factory.setFeature( XMLConstants.FEATURE_SECURE_PROCESSING, true );
			final Document document = factory.newDocumentBuilder().parse( importFile );
			// "*" returns every element in document order, nested ones included, so period and
			// account elements are found at any depth and their child elements are visited too.
			final NodeList elements = document.getElementsByTagName( "*" );

			// One more than the element count, so 40 elements give 41 and the bar stands at 40 of
			// 41 when the loop ends, before the post-import step.
			progressionIndicator.setMaxItems( elements.getLength() + 1L );
			progressionIndicator.setCurrentItem( 0L );

			// Fetched once per import and shared by every editAccount call and by the post-import
			// step.
			final Map<String, List<WrapperThirdPartTemplate>> wrapperThirdPartTemplates =
							this.accountService.getWrapperThirdPartTemplates( pCurrentBuyer.getIdString() );
			final List<Account> newAccounts = new ArrayList<>();
			final List<FinancialPeriod> financialPeriods = new ArrayList<>();
			for ( int i = 0; i < elements.getLength(); i++ ) {
				final Element element = (Element) elements.item( i );
				// The period node name is checked first, so an element with that name is never
				// tried as an account.
				if ( element.getTagName().equals( importTemplate.getProperty( XMLNodeName.ACCOUNTING_EXERCICE_NODE_NAME ) ) ) {
					final FinancialPeriod financialPeriod = buildFinancialPeriod( element );
					if ( financialPeriod != null ) {
						financialPeriods.add( financialPeriod );
						// Periods are only added to the buyer in memory here; they reach editBuyer
						// after the loop, and only if at least one period was built.
						pCurrentBuyer.addFinancialPeriod( financialPeriod );
						progressionIndicator.incrementResult( IMPORT_KEY.FINANCIAL_PERIOD );
					}
				} else {
					final Account account = buildAccount( element, pCurrentBuyer );
					if ( account != null ) {
						// editAccount is called inside the loop, one element at a time; the catch
						// block below makes no further call for accounts already passed.
						this.accountService.editAccount( importParameter.getUser(), account, true, true, wrapperThirdPartTemplates );
						newAccounts.add( account );
						progressionIndicator.incrementResult( account );
					}
				}
				progressionIndicator.incrementCurrent();
			}

			if ( !financialPeriods.isEmpty() ) {
				// As for the gateway imports, the period ending last becomes the default when the
				// buyer has none.
				if ( pCurrentBuyer.getDefaultFinancialPeriod() == null ) {
					// Keeps the later period of each pair by end date, so the period ending last
					// wins, and with equal end dates the one earlier in the file stays. For
					// example, of periods ending on day 10, 30 and 20, the one ending on day 30 is
					// marked.
					financialPeriods.stream().reduce( ( f1, f2 ) -> f1.getEndDate().before( f2.getEndDate() ) ? f2 : f1 )
									.ifPresent( f -> f.setIsDefault( true ) );
				}
				// Called only when this file held periods, so an import of accounts alone makes no
				// editBuyer call.
				buyerService.editBuyer( pCurrentBuyer );
			}

			//post importation
			postImportAccounts( importParameter.getUser(), pCurrentBuyer, newAccounts, wrapperThirdPartTemplates );
		} catch ( final Exception e ) {
			// Any failure, parse errors included, is logged and reported with its message;
			// terminate is then skipped, but the finally block still runs.
			logger.error( "Cannot import accounts from XML file", e );
			terminateOnError( ProgressionError.INTERNAL_ERROR, e.getMessage() );
			return;
		} finally {
			// The boolean result of delete is ignored, so a file that cannot be removed stays
			// without notice.
			importFile.delete();
		}
		// Reached only when the try block finished without an exception.
		terminate();
	}

	/**
	 * Supplier, then client, then VAT, then simple account: the first kind whose element name and
	 * number prefixes match wins. An element matching none gives null.
	 */
	private Account buildAccount( final Element element, final Buyer buyer ) {
		final String name = element.getTagName();
		// Suppliers and clients are tried only when the import may find them. A supplier element
		// that fails the checks falls through to the later kinds, where it can still match if the
		// template gives two kinds the same element name.
		if ( this.canFindSuppliers && name.equals( importTemplate.getProperty( XMLNodeName.PERSONAL_ACCOUNT_SUPPLIER_NODE_NAME ) ) ) {
			final String accountNumber = getChildValue( element, XMLNodeName.PERSONAL_ACCOUNT_SUPPLIER_ACCOUNT_NUMBER );
			final String personalNumber = getChildValue( element, XMLNodeName.PERSONAL_ACCOUNT_SUPPLIER_PERSONAL_ACCOUNT_NUMBER );
			// Both numbers are required; the label may be empty.
			if ( !accountNumber.isEmpty() && !personalNumber.isEmpty() && startWith( accountNumber, XMLNodeName.PERSONAL_ACCOUNT_SUPPLIER_NUMBER_STARTWITH ) ) {
				return new SupplierAccount( null, accountNumber, getChildValue( element, XMLNodeName.PERSONAL_ACCOUNT_SUPPLIER_LABEL ),
								buyer.getIdString(), Account.STATUS_ACCOUNT.ACTIVE, new ArrayList<>(), true, personalNumber, null, false, 0.0 );
			}
		}
		if ( this.canFindClient && name.equals( importTemplate.getProperty( XMLNodeName.PERSONAL_ACCOUNT_CLIENT_NODE_NAME ) ) ) {
			final String accountNumber = getChildValue( element, XMLNodeName.PERSONAL_ACCOUNT_CLIENT_ACCOUNT_NUMBER );
			final String personalNumber = getChildValue( element, XMLNodeName.PERSONAL_ACCOUNT_CLIENT_PERSONAL_ACCOUNT_NUMBER );
			if ( !accountNumber.isEmpty() && !personalNumber.isEmpty() && startWith( accountNumber, XMLNodeName.PERSONAL_ACCOUNT_CLIENT_NUMBER_STARTWITH ) ) {
				return new ClientAccount( null, accountNumber, getChildValue( element, XMLNodeName.PERSONAL_ACCOUNT_CLIENT_LABEL ),
								buyer.getIdString(), Account.STATUS_ACCOUNT.ACTIVE, new ArrayList<>(), true, personalNumber, null, false, 0.0 );
			}
		}
		if ( name.equals( importTemplate.getProperty( XMLNodeName.VAT_ACCOUNT_NODE_NAME ) ) ) {
			final String accountNumber = getChildValue( element, XMLNodeName.VAT_ACCOUNT_ACCOUNT_NUMBER );
			if ( !accountNumber.isEmpty() && startWith( accountNumber, XMLNodeName.VAT_ACCOUNT_NUMBER_STARTWITH ) ) {
				// The rate falls back to 0D, the default given to the parse call.
				return new VATAccount( null, accountNumber, getChildValue( element, XMLNodeName.VAT_ACCOUNT_LABEL ),
								buyer.getIdString(), Account.STATUS_ACCOUNT.ACTIVE, new ArrayList<>(), true,
								DataUtil.parseStringAmountToDoubleOrDefault( getChildValue( element, XMLNodeName.VAT_ACCOUNT_RATE ), 0D ), null, false );
			}
		}
		// A simple account has no extra child, so a number that passes the prefixes is enough.
		if ( name.equals( importTemplate.getProperty( XMLNodeName.SIMPLE_ACCOUNT_NODE_NAME ) ) ) {
			final String accountNumber = getChildValue( element, XMLNodeName.SIMPLE_ACCOUNT_ACCOUNT_NUMBER );
			if ( !accountNumber.isEmpty() && startWith( accountNumber, XMLNodeName.SIMPLE_ACCOUNT_NUMBER_STARTWITH ) ) {
				return new SimpleAccount( null, accountNumber, getChildValue( element, XMLNodeName.SIMPLE_ACCOUNT_LABEL ),
								buyer.getIdString(), Account.STATUS_ACCOUNT.ACTIVE, new ArrayList<>(), true, null, true, false );
			}
		}
		return null;
	}

	/**
	 * A period is kept only when both dates parse and the start is strictly before the end.
	 */
	private FinancialPeriod buildFinancialPeriod( final Element element ) {
		final Date start = DateUtil.formatStringToDateUnknownFormat( getChildValue( element, XMLNodeName.ACCOUNTING_EXERCICE_START_DATE ) );
		final Date end = DateUtil.formatStringToDateUnknownFormat( getChildValue( element, XMLNodeName.ACCOUNTING_EXERCICE_END_DATE ) );
		if ( start != null && end != null && start.before( end ) ) {
			// New periods are never marked default here; the default is chosen after the loop.
			return new FinancialPeriod( start, end, false );
		}
		return null;
	}

	/**
	 * Trimmed text of the first direct child element named by the template, or an empty string.
	 */
	private String getChildValue( final Element element, final XMLNodeName property ) {
		final String childName = importTemplate.getProperty( property );
		// An empty child name in the template switches that value off, so an empty label name, for
		// example, gives accounts with empty labels. A null from getProperty would throw here and
		// end the import as an internal error.
		if ( childName.isEmpty() ) {
			return "";
		}
		// Only direct children are checked, so a same-named element deeper down is ignored;
		// getTextContent still gathers the text of that child's own descendants.
		for ( Node child = element.getFirstChild(); child != null; child = child.getNextSibling() ) {
			if ( child instanceof Element && childName.equals( ( (Element) child ).getTagName() ) ) {
				return child.getTextContent().trim();
			}
		}
		return "";
	}

	/**
	 * An empty prefix list accepts every number.
	 */
	private boolean startWith( final String source, final XMLNodeName property ) {
		final String range = importTemplate.getProperty( property );
		if ( range.isEmpty() ) {
			return true;
		}
		// Prefixes are matched case-sensitively and are not trimmed. With "401;411", number
		// "4010001" passes and "4450" fails. "40; 41" accepts only numbers starting with "40" or "
		// 41". An empty piece between two semicolons matches every number.
		for ( final String prefix : range.split( ";" ) ) {
			if ( source.startsWith( prefix ) ) {
				return true;
			}
		}
		return false;
	}
}
