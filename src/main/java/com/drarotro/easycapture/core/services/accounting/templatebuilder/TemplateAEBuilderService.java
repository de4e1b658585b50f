/*
 * Reads an uploaded FEC export for one buyer and turns the entries it finds into a default
 * account-entry template for each third party. sendAnalyseFECFile claims the shared progression
 * indicator and queues analyseFECFile on the capture actor. That method parses the file into one
 * analyzer per personal account (buildFCCAnalyzers), then updates the templates of the third
 * parties tied to each account. To build a template, the code takes the most frequent entry,
 * passes its amounts as fake source values through the smart-engine interpreter to get indexes,
 * and regenerates entries to check that they balance. Progress runs from 0 to 3000 while the file
 * is read and from 3000 to 10000 while third parties are updated.
 */
package com.drarotro.easycapture.core.services.accounting.templatebuilder;

import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.drarotro.common.services.ProgressionIndicatorService;
import com.drarotro.common.utils.DataUtil;
import com.drarotro.common.utils.ListOperationUtils;
import com.drarotro.common.utils.PROGRESSION_STATUS;
import com.drarotro.common.utils.file.OBFileUtil;
import com.drarotro.common.utils.log.OBLogger;
import com.drarotro.common.utils.progression.ProgressionIndicator;
import com.drarotro.common.utils.progression.ProgressionIndicatorType;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.accounting.accountingEnvironment.Ledger;
import com.drarotro.easycapture.core.accounting.accounts.Account;
import com.drarotro.easycapture.core.accounting.accounts.personal.PersonalAccount;
import com.drarotro.easycapture.core.accounting.entries.AccountEntry;
import com.drarotro.easycapture.core.accounting.entries.AccountEntryLine;
import com.drarotro.easycapture.core.accounting.entries.Meaning;
import com.drarotro.easycapture.core.accounting.entries.TemplateAccountEntry;
import com.drarotro.easycapture.core.accounting.template.export.OBPairValue;
import com.drarotro.easycapture.core.actors.commands.OBCommand;
import com.drarotro.easycapture.core.actors.context.fec.FECCommand;
import com.drarotro.easycapture.core.actors.heavytask.HeavyTaskPriority;
import com.drarotro.easycapture.core.actors.heavytask.smartengine.command.SmartEngineInterpretCommand;
import com.drarotro.easycapture.core.actors.heavytask.smartengine.command.SmartEngineInterpretResponse;
import com.drarotro.easycapture.core.business.flatDetections.FlatDocumentIndexes;
import com.drarotro.easycapture.core.business.flatDetections.index.AIndexInfo;
import com.drarotro.easycapture.core.dao.corporate.ThirdPartDAO;
import com.drarotro.easycapture.core.dao.corporate.ThirdPartDAOFactory;
import com.drarotro.easycapture.core.dao.corporate.buyer.BuyerDAO;
import com.drarotro.easycapture.core.dao.corporate.buyer.BuyerDAOFactory;
import com.drarotro.easycapture.core.dao.template.TemplateIndexDao;
import com.drarotro.easycapture.core.dao.template.TemplateIndexDaoFactory;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.exceptions.OBAlreadyProcessingException;
import com.drarotro.easycapture.core.model.part.ThirdPart;
import com.drarotro.easycapture.core.model.part.buyer.Buyer;
import com.drarotro.easycapture.core.model.sourceinformation.fdocument.FakeSourceInformation;
import com.drarotro.easycapture.core.model.sourceinformation.fdocument.FakeSourceInformationPart;
import com.drarotro.easycapture.core.model.sourceinformation.fdocument.FakeSourceInformationValue;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.drarotro.easycapture.core.services.accounting.AEBuilderParams;
import com.drarotro.easycapture.core.services.accounting.IAccountEntryBuilderService;
import com.drarotro.easycapture.core.services.accounting.IAccountEntryBuilderServiceFactory;
import com.drarotro.easycapture.core.services.accounting.IAccountService;
import com.drarotro.easycapture.core.services.accounting.IAccountServiceFactory;
import com.drarotro.easycapture.core.services.accounting.analyze.FECThirdPartEntriesAnalyzer;
import com.drarotro.easycapture.core.services.document.IDocumentTypeService;
import com.drarotro.easycapture.core.services.document.IDocumentTypeServiceFactory;
import com.drarotro.easycapture.core.services.document.IFlatDocumentIndexService;
import com.drarotro.easycapture.core.services.document.IFlatDocumentIndexServiceFactory;
import com.drarotro.easycapture.core.template.DocumentType;
import com.drarotro.easycapture.core.template.Template;
import com.drarotro.easycapture.core.workflow.interpretation.InterpreterWrapper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.Serializable;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.stream.Collectors;

import org.apache.pekko.actor.typed.ActorRef;
import org.apache.pekko.actor.typed.Scheduler;
import org.apache.pekko.actor.typed.javadsl.AskPattern;
import org.apache.pekko.japi.function.Function;

public class TemplateAEBuilderService extends ProgressionIndicatorService<ProgressionIndicator> implements
      ITemplateAEBuilderService {

   /**
    * Progress budget: reading the file fills the first 3000 units and the third-party updates fill
    * the next 7000, which adds up to the 10000 set as max items.
    */
   private static final int progressGapFile = 3000;
   private static final int progressGapThirdPart = 7000;
   /**
    * Entries with more than this many lines are never handed to an analyzer, so they take no part
    * in choosing a template.
    */
   private static final int MAX_ACCOUNT_ENTRY_LINES_SIZE = 20;

   private final OBLogger logger;
   private final BuyerDAO buyerDAO;
   private final IAccountService accountService;
   private final IAccountEntryBuilderService accountEntryBuilderService;
   private final IDocumentTypeService documentTypeService;
   private final TemplateIndexDao templateDao;
   private final IFlatDocumentIndexService flatDocumentIndexService;
   private final ThirdPartDAO thirdPartDAO;

   /**
    * Receives both the FEC work command and the smart-engine interpret requests sent by
    * generateIndexes.
    */
   private final ActorRef<OBCommand> captureActorManager;
   /**
    * Scheduler required by the ask pattern in generateIndexes.
    */
   private final Scheduler akkaScheduler;
   private final HostContext hostContext;

   @Inject
   public TemplateAEBuilderService(BuyerDAOFactory pBuyerDAO,
         IAccountServiceFactory accountServiceFactory,
         IAccountEntryBuilderServiceFactory accountEntryBuilderServiceFactory,
         IDocumentTypeServiceFactory documentTypeServiceFactory,
         TemplateIndexDaoFactory pTemplateDaoFactory,
         IFlatDocumentIndexServiceFactory flatDocumentIndexServiceFactory,
         ThirdPartDAOFactory pThirdPartDAOFactory,
         ActorRef<OBCommand> captureActorManager,
         org.apache.pekko.actor.typed.Scheduler akkaScheduler,
         @Assisted HostContext pHostContext) {
      // Each collaborator is created from its factory with the same host context, so every DAO and
      // service here works for that host.
      super(pHostContext, ProgressionIndicatorType.FECAnalyzer, ProgressionIndicator.class);
      this.logger = new OBLogger(TemplateAEBuilderService.class, pHostContext);
      this.hostContext = pHostContext;
      buyerDAO = pBuyerDAO.create(pHostContext);
      accountService = accountServiceFactory.create(pHostContext);
      this.accountEntryBuilderService = accountEntryBuilderServiceFactory.create(pHostContext);
      this.documentTypeService = documentTypeServiceFactory.create(pHostContext);
      this.templateDao = pTemplateDaoFactory.create(pHostContext);
      this.flatDocumentIndexService = flatDocumentIndexServiceFactory.create(pHostContext);
      this.thirdPartDAO = pThirdPartDAOFactory.create(pHostContext);
      this.captureActorManager = captureActorManager;
      this.akkaScheduler = akkaScheduler;
   }

   @Override
   public void sendAnalyseFECFile(File fecFile, String buyerID, boolean overrideExistingTemplate, OBUser pUser, String pSessionID) throws OBAlreadyProcessingException {
      // When start() returns false, an exception is thrown and no work is queued, so the indicator
      // is left as the running job set it.
      if (!getProgressionIndicator().start()) {
         throw new OBAlreadyProcessingException("Already processing template change");
      }
      getProgressionIndicator().setUserSessionID(pSessionID);
      getProgressionIndicator().setMaxItems(10000);
      getProgressionIndicator().setStatus(PROGRESSION_STATUS.IN_PROGRESS);
      // Returns at once. The analysis runs later inside the actor, using the file, buyer ID and
      // override flag captured by the lambda.
      captureActorManager.tell(new FECCommand(hostContext, () -> analyseFECFile(fecFile, buyerID, overrideExistingTemplate)));
   }

   /**
    * Any exception is logged and swallowed, and the indicator is then forced to 10000 and
    * terminated. The early return for a missing buyer, file or ledger terminates without setting
    * 10000.
    */
   private void analyseFECFile(File newName, String buyerID, boolean overrideExistingTemplate) {
      try {
         Buyer buyer = buyerDAO.getByID(buyerID);
         if (buyer == null || newName == null || buyer.getLedgers() == null || buyer.getLedgers().isEmpty()) {
            getProgressionIndicator().terminate();
            return;
         }

         // buildFCCAnalyzers deletes the file in its finally block, so the file is gone after this
         // call.
         List<FECThirdPartEntriesAnalyzer> fecThirdPartEntriesAnalyzers = this.buildFCCAnalyzers(newName, buyer);
         getProgressionIndicator().setCurrentItem(progressGapFile);
         long nbThirdPart = fecThirdPartEntriesAnalyzers.size();
         long nbThirdPartDone = 0;

         for (FECThirdPartEntriesAnalyzer thirdPartAnalyzer : fecThirdPartEntriesAnalyzers) {
            this.UpdateAEThirdPartTemplate(buyer, thirdPartAnalyzer, overrideExistingTemplate);
            nbThirdPartDone++;
            // Example: with 4 analyzers, after the first is done the value is 3000 + (1/4) * 7000
            // = 4750. With no analyzers the loop never runs, so the division is never reached.
            double currentItem = progressGapFile + ((double) nbThirdPartDone / nbThirdPart) * progressGapThirdPart;
            getProgressionIndicator().setCurrentItem((long) currentItem);
         }
      } catch (Exception e) {
         logger.error("Crash on analyse FEC File", e);
      }
      getProgressionIndicator().setCurrentItem(10000);
      getProgressionIndicator().terminate();
   }

   /**
    * The new template is built at most once per analyzer and then attached to each qualifying
    * third party linked to that personal account. If building returns null, the next third party
    * triggers another build attempt.
    */
   private void UpdateAEThirdPartTemplate(Buyer buyer,
                                          FECThirdPartEntriesAnalyzer thirdPartAnalyzer, boolean overrideExistingTemplate) {
      TemplateAccountEntry newThirdPartTemplateAccountEntry = null;
      PersonalAccount personalAccount = thirdPartAnalyzer.getThirdpartAccount();
      Iterable<ThirdPart> thirdParts = thirdPartDAO.getThirdpartsFromAccount(buyer.getIdString(), personalAccount, true);

      for (ThirdPart thirdPart : thirdParts) {
         // Makes sure the list exists, so the remove and add below always have a list to work on.
         if (thirdPart.getTemplateAccountEntry() == null) {
            thirdPart.setTemplateAccountEntry(new ArrayList<>());
         }

         // replace default template
         TemplateAccountEntry templateAccountEntry = thirdPart.getDefaultAccountTemplate();
         // Without override, a third party keeps its current default when that default already has
         // minimal binding. Third parties with no default, or with an unbound default, are always
         // updated.
         if (!overrideExistingTemplate && (templateAccountEntry != null) && templateAccountEntry.containMinimalBinding()) {
            continue;
         }

         if (newThirdPartTemplateAccountEntry == null) {
            newThirdPartTemplateAccountEntry = this.buildTemplateAccountEntry(buyer, thirdPart, thirdPartAnalyzer);
         } else {
            // The same template object is reused for the next third party, with its id set to null
            // before it is added again.
            newThirdPartTemplateAccountEntry.setId(null);
         }
         // A null template leaves the third party untouched and unsaved.
         if (newThirdPartTemplateAccountEntry != null) {
            if (templateAccountEntry != null) {
               // The old default is removed first, so the list ends up with the new entry in its
               // place instead of holding both.
               thirdPart.getTemplateAccountEntry().remove(templateAccountEntry);
            }
            thirdPart.addTemplateAccountEntry(newThirdPartTemplateAccountEntry);
            thirdPartDAO.save(thirdPart);
         }
      }
   }

   protected TemplateAccountEntry buildTemplateAccountEntry(Buyer buyer,
                                                            ThirdPart pThirdPart, FECThirdPartEntriesAnalyzer thirdPartAnalyzer) {
      // The most used entry is the map key with the highest count value. Its lines and ledger
      // drive everything below.
      AccountEntry mostUsedAE = Collections.max(thirdPartAnalyzer.getAccountEntries().entrySet(), Comparator.comparingInt(Map.Entry::getValue)).getKey();
      if (mostUsedAE == null || mostUsedAE.getLineAccountEntries() == null) {
         return null;
      }

      // A single pair of the chosen entry and a new AccountEntry built from it, in the form
      // changeTemplateAccountEntries expects.
      List<OBPairValue<AccountEntry, AccountEntry>> clonedList = Collections.singletonList(new OBPairValue<>(mostUsedAE, new AccountEntry(mostUsedAE)));

      // Picks the first document type of the buyer whose ledger type ID equals the entry's ledger
      // type. With no match, no template is produced.
      DocumentType docType = ListOperationUtils.firstOrDefault(Lists.newArrayList(this.documentTypeService.getFromBuyer(buyer.getIdString())), (d) -> d.getLedgerTypeID() != null && d.getLedgerTypeID().equals(mostUsedAE.getLedger().getLedgerType()));
      if (docType == null) {
         return null;
      }
      Template template = this.templateDao.getDefaultGenericIndexesTemplateByType(docType.getIdString());
      // The template may be null. buildFakeFlatDocIndexes then returns null, and null indexes are
      // passed on to the services below.
      String templateParentID = template != null ? template.getParentID() : null;

      FlatDocumentIndexes flatDocumentIndexes = this.buildFakeFlatDocIndexes(template, mostUsedAE, buyer, false);
      // Turns the pair into a template, then rebuilds parameters from its parts for this third
      // party so the template can be tried out by generating entries from it.
      TemplateAccountEntry templateAccountEntry = this.accountService.changeTemplateAccountEntries(null, clonedList, buyer.getIdString(), flatDocumentIndexes, docType.getIdString());
      AEBuilderParams aeBuilderParams = this.accountEntryBuilderService.build(null, flatDocumentIndexes, buyer.getIdString(),
            pThirdPart.getIdString(), templateParentID, templateAccountEntry.getTemplateAEParts(), null);

      // A fresh empty DocumentBean is set so generation does not depend on a real document.
      aeBuilderParams.setDocumentBean(new DocumentBean());
      List<AccountEntry> accountEntry = this.accountEntryBuilderService.generateAccountEntry(aeBuilderParams);
      // The first attempt fails when nothing is generated or when any generated entry is out of
      // balance beyond the host's acceptable decimal gap.
      if (accountEntry == null || accountEntry.isEmpty() ||
            accountEntry.stream().anyMatch(ae -> !ae.isBalanced(hostContext.getHostConfiguration().getHostConfigurationDisplay().getDisplayDecimal().getDecimalAcceptableGap()))) {
         // retry with an additional zero value in the fake source information
         flatDocumentIndexes = this.buildFakeFlatDocIndexes(template, mostUsedAE, buyer, true);
         templateAccountEntry = this.accountService.changeTemplateAccountEntries(null, clonedList, buyer.getIdString(), flatDocumentIndexes, docType.getIdString());
         aeBuilderParams = this.accountEntryBuilderService.build(null, flatDocumentIndexes, buyer.getIdString(),
               pThirdPart.getIdString(), templateParentID, templateAccountEntry.getTemplateAEParts(), null);

         aeBuilderParams.setDocumentBean(new DocumentBean());
         accountEntry = this.accountEntryBuilderService.generateAccountEntry(aeBuilderParams);
         // If the retry still produces an unbalanced entry, all index bindings are removed and the
         // template is returned without them. A null or empty result keeps its bindings.
         if (accountEntry != null && accountEntry.stream().anyMatch(ae -> !ae.isBalanced(hostContext.getHostConfiguration().getHostConfigurationDisplay().getDisplayDecimal().getDecimalAcceptableGap()))) {
            templateAccountEntry.removeAllIndexBinding();
         }
      }
      return templateAccountEntry;
   }

   /**
    * Returns null for a null template. Otherwise it interprets fake values against the template
    * and flattens the detected indexes.
    */
   private FlatDocumentIndexes buildFakeFlatDocIndexes(Template template, AccountEntry pAccountEntry, Buyer pBuyer, boolean addZeroValue) {
      if (template == null) {
         return null;
      }
      FakeSourceInformation fakeSourceInformation = this.buildFakeSourceInformation(pAccountEntry, addZeroValue);
      DocumentBean bean = new DocumentBean(1, 0);
      bean.setBuyer(pBuyer);
      // Label used as the filename of the in-memory bean, since there is no real document.
      bean.setFilename("FEC Analyze");
      List<AIndexInfo> indexes = this.generateIndexes(template, fakeSourceInformation, bean);
      FlatDocumentIndexes flatDocumentIndexes = this.flatDocumentIndexService.buildFlatDocumentDetection(indexes, template, null);
      // Formats the detected values according to the host configuration before they are used to
      // bind template parts.
      flatDocumentIndexes.formatIndexes(hostContext.getHostConfiguration());
      return flatDocumentIndexes;
   }

   /**
    * Blocks the calling thread on an ask to the capture actor, with a two-minute limit on both the
    * ask and the get. Interruption, failure or timeout gives an empty index list instead of an
    * exception.
    */
   private List<AIndexInfo> generateIndexes(Template template, FakeSourceInformation fakeSourceInformation, DocumentBean bean) {
      try {
         // The lambda is cast to a Serializable function so it fits the ask call's function type.
         SmartEngineInterpretResponse smartEngineResponce = AskPattern.ask(captureActorManager, (Function<ActorRef<SmartEngineInterpretResponse>, OBCommand> & Serializable) (replyTo) -> new SmartEngineInterpretCommand(hostContext, HeavyTaskPriority.NORMAL, new InterpreterWrapper(bean, template, fakeSourceInformation, false, false), replyTo), Duration.ofMinutes(2), akkaScheduler)
               .toCompletableFuture().get(2, TimeUnit.MINUTES);
         return smartEngineResponce.getWrapper().getIndexInfosFromSmartEngine();
      } catch (InterruptedException | ExecutionException | TimeoutException e) {
         return Collections.emptyList();
      }
   }

   /**
    * Example: lines of 100 on a third-party account and 80 and 20 on two accounts of the same type
    * give "100.0", "80.0" and "20.0". The two-line type group then adds its sum, "100.0". A type
    * with a single line adds nothing more.
    */
   private FakeSourceInformation buildFakeSourceInformation(AccountEntry pAccountEntry, boolean addZeroValue) {
      List<FakeSourceInformationValue> fakeSourceInformationValues = new ArrayList<>();
      fakeSourceInformationValues.addAll(pAccountEntry.getLineAccountEntries().stream()
            .map(AccountEntryLine::getAmount)
            .map(a -> new FakeSourceInformationValue(Double.toString(a))).collect(Collectors.toList()));
      fakeSourceInformationValues.addAll(pAccountEntry.getLineAccountEntries().stream()
            .collect(Collectors.groupingBy(ligne -> ligne.getAccount().getType(), Collectors.toList()))
            .values()
            .stream()
            .filter(lines -> lines.size() > 1)
            .map(lines -> lines.stream().mapToDouble(AccountEntryLine::getAmount).sum())
            .map(a -> new FakeSourceInformationValue(Double.toString(a))).collect(Collectors.toList()));
      // Only on the retry path. An explicit zero gives the interpreter another value it can match.
      if (addZeroValue) {
         fakeSourceInformationValues.add(new FakeSourceInformationValue("0.0"));
      }
      FakeSourceInformation fakeSourceInformation = new FakeSourceInformation();
      // All values go into a single part numbered 1.
      fakeSourceInformation.add(new FakeSourceInformationPart(1, fakeSourceInformationValues));
      return fakeSourceInformation;
   }

   /**
    * Consecutive file lines that share an entry ID are built into one AccountEntry. Each finished
    * entry is then grouped by personal account. The same ID showing up again after a different one
    * starts a separate entry.
    */
   public List<FECThirdPartEntriesAnalyzer> buildFCCAnalyzers(File newName, Buyer buyer) {
      long fileLineNumber = OBFileUtil.getNBLines(newName);
      long nbLinesRead = 0l;
      List<FECThirdPartEntriesAnalyzer> fecThirdPartEntriesAnalyzers = new ArrayList<>();
      List<Account> accounts = Lists.newArrayList(accountService.getAccountsByBuyerID(buyer.getIdString()));
      // Fields are split on either a tab or a pipe character.
      String separator = "[\t|]";
      String actualAEID = "";
      boolean skipAccountEntry = false;
      AccountEntry actualAccountEntry = null;
      // Falls back to a 0.01 gap when the host has no configuration.
      double decimalAcceptableGap = hostContext.getHostConfiguration() != null ? hostContext.getHostConfiguration().getHostConfigurationDisplay().getDisplayDecimal().getDecimalAcceptableGap() : 0.01;
      try (BufferedReader br = new BufferedReader(new FileReader(newName))) {
         for (String line; (line = br.readLine()) != null; ) {
            nbLinesRead++;
            double currentItem = (((double) nbLinesRead) / ((double) fileLineNumber)) * progressGapFile;
            getProgressionIndicator().setCurrentItem(((long) currentItem));
            String[] lineElements = line.split(separator);
            // Lines with fewer than 13 fields are ignored. The fields used are 0 (ledger code), 2
            // (entry ID), 4 (account), 6 (third-party account), 11 and 12 (amounts).
            if (lineElements.length >= 13) {
               String line_ledgerCode = lineElements[0];
               String line_AEID = lineElements[2];
               String line_accountNumber = lineElements[4];
               String line_accountThirdPartNumber = lineElements[6];
               String line_amountDebitOrAmount = lineElements[11];
               String line_amountCreditOrSens = lineElements[12];
               Double debit = 0.0;
               Double credit = 0.0;
               if (line_amountCreditOrSens != null) {
                  // A direction marker in field 12 ("-1" or "C" for credit, "+1" or "D" for debit)
                  // means field 11 holds the amount. Any other value means field 11 is the debit
                  // and field 12 is the credit.
                  if ((line_amountCreditOrSens.equals("-1")) || (line_amountCreditOrSens.equals("C"))) {
                     credit = DataUtil.parseStringAmountToDouble(line_amountDebitOrAmount);
                  } else if ((line_amountCreditOrSens.equals("+1")) || (line_amountCreditOrSens.equals("D"))) {
                     debit = DataUtil.parseStringAmountToDouble(line_amountDebitOrAmount);
                  } else {
                     debit = DataUtil.parseStringAmountToDouble(line_amountDebitOrAmount);
                     credit = DataUtil.parseStringAmountToDouble(line_amountCreditOrSens);
                  }
               }
               Ledger ledger = ListOperationUtils.firstOrDefault(buyer.getLedgers(), (l) -> l.getCode().equals(line_ledgerCode));
               // A line whose amounts both parse to null, or whose ledger code matches none of the
               // buyer's ledgers, is skipped. It neither starts nor ends an entry.
               if ((debit == null && credit == null) || ledger == null) {
                  continue;
               }
               // A new entry ID closes the current entry. The closed entry is kept only if none of
               // its lines were unmatched and it has at most 20 lines. The new entry takes its
               // ledger from its first line.
               if (!actualAEID.equals(line_AEID)) {
                  if (actualAccountEntry != null && !skipAccountEntry && actualAccountEntry.getLineAccountEntries().size() <= MAX_ACCOUNT_ENTRY_LINES_SIZE) {
                     CleanAndAddAEToAnalyzer(fecThirdPartEntriesAnalyzers, actualAccountEntry);
                  }
                  actualAccountEntry = new AccountEntry();
                  actualAccountEntry.setBuyerID(buyer.getIdString());
                  actualAccountEntry.setLedger(ledger);
                  actualAEID = line_AEID;
                  skipAccountEntry = false;
               }
               AccountEntryLine newAELine = new AccountEntryLine();
               Account account = builAAccount(accounts, line_accountNumber, line_accountThirdPartNumber);
               if (actualAccountEntry != null && account != null) {
                  newAELine.setAccount(account);
                  // A line counts as a debit only when the debit is non-null and not almost zero
                  // within the gap; otherwise it records the credit. Example: debit 0.00 and
                  // credit 150.00 gives CREDIT 150.0.
                  final boolean isDebit = debit != null && !DataUtil.almostZero(debit, decimalAcceptableGap);

                  newAELine.setMeaning(isDebit ? Meaning.DEBIT : Meaning.CREDIT);
                  newAELine.setAmount(isDebit ? debit : credit);
                  actualAccountEntry.getLineAccountEntries().add(newAELine);
               } else {
                  // One line with an unmatched account marks the whole current entry to be skipped
                  // when it is closed.
                  skipAccountEntry = true;
               }
            }
         }
         // The last entry has no following ID change to close it, so it is checked and added here.
         if (actualAccountEntry != null && !skipAccountEntry && actualAccountEntry.getLineAccountEntries().size() <= MAX_ACCOUNT_ENTRY_LINES_SIZE) {
            CleanAndAddAEToAnalyzer(fecThirdPartEntriesAnalyzers, actualAccountEntry);
         }
      } catch (Exception e) {
         logger.error("Fail to read FEC file", e);
         // On any read or parse failure, the analyzers collected so far are returned, and the
         // finally block still deletes the file.
         return fecThirdPartEntriesAnalyzers;
      } finally {
         if (newName != null) {
            newName.delete();
         }
      }
      return fecThirdPartEntriesAnalyzers;
   }

   /**
    * Entries without a personal account are dropped. Otherwise each entry joins the analyzer whose
    * account has the same account number, or a new analyzer is appended for it.
    */
   private void CleanAndAddAEToAnalyzer(List<FECThirdPartEntriesAnalyzer> fecThirdPartEntriesAnalyzers,
                                        AccountEntry actualAccountEntry) {
      FECThirdPartEntriesAnalyzer FECThirdPartEntries;
      PersonalAccount personalAccount = actualAccountEntry.getPersonalAccount();
      if (personalAccount != null) {
         FECThirdPartEntries = ListOperationUtils.firstOrDefault(fecThirdPartEntriesAnalyzers, (fa) -> fa.getThirdpartAccount() != null &&
               fa.getThirdpartAccount().isSameAccountNumber(personalAccount));
         if (FECThirdPartEntries == null) {
            FECThirdPartEntries = new FECThirdPartEntriesAnalyzer(personalAccount);
            fecThirdPartEntriesAnalyzers.add(FECThirdPartEntries);
         }
         FECThirdPartEntries.addAccounEntry(actualAccountEntry);
      }
   }

   /**
    * With a third-party number, an account must match both numbers. Otherwise it matches the
    * general account number alone. A null result makes the caller skip the whole entry.
    */
   private Account builAAccount(List<Account> accounts, String accountNumber, String thirdPartAccountNumber) {
      if (accounts != null) {
         if (thirdPartAccountNumber != null && !thirdPartAccountNumber.isEmpty()) {
            return ListOperationUtils.firstOrDefault(accounts, (a) -> a.isSameAccountNumber(thirdPartAccountNumber, accountNumber));
         } else {
            return ListOperationUtils.firstOrDefault(accounts, (a) -> a.isSameAccountNumber(accountNumber, null));
         }
      }
      return null;
   }
}
