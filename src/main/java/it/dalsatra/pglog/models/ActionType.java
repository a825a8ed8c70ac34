package it.dalsatra.pglog.models;

/**
 * Enumerazione per classificare il tipo di operazione CRUD avvenuta sulla risorsa.
 * Utilizzata per annotare l'operazione nel log.
 */
public enum ActionType {
    /**
     * Stored by name (EnumType.STRING), so renaming a constant breaks existing rows.
     */
    CREATE,
    UPDATE,
    DELETE
}
