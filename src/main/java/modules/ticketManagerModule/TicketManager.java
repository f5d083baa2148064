package modules.ticketManagerModule;

/**
 * Another name of modules.ticketManagerModule.TicketDatabase, the stored tickets' operations.
 */
public class TicketManager extends TicketDatabase {
}
