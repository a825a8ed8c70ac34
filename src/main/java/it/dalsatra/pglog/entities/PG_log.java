package it.dalsatra.pglog.entities;

import it.dalsatra.pglog.models.ActionType;

import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.util.Date;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Entità di dominio JPA che rappresenta un record di log generato dalle operazioni
 * CRUD sulle risorse applicative (es. Utente, Ordine).
 * <p>
 * Utilizza le annotazioni di Lombok ({@code @Data}, {@code @NoArgsConstructor})
 * per la gestione dei boilerplate (getter, setter, equals, hashCode, toString).
 * Lo stato {@code detailBefore} e la differenza {@code detailDiff} contengono
 * dati serializzati in formato JSON per l'audit dettagliato.
 */
@Entity
@Table(name = "logs")
@Data
@NoArgsConstructor
public class PG_log {

    /**
     * Identificativo univoco del log.
     */

    @Id
    private Long id;

    /**
     * Timestamp esatto dell'azione.
     */
    private Date actionDate;

    /**
     * Tipo di operazione CRUD eseguita.
     */
    @Enumerated(EnumType.STRING)
    private ActionType actionType;

    /**
     * Nome della classe/tabella della risorsa coinvolta (es. "it.acme.model.Utente").
     */
    private String resourceType;

    /**
     * Valore dell'ID della chiave primaria della risorsa coinvolta.
     */
    private String resourceId;

    /**
     * Stato della risorsa prima della modifica (serializzato in JSON).
     * Ha senso solo per gli UPDATE
     */
    private String detailBefore;

    /**
     * Stato della risorsa dopo la modifica (serializzato in JSON).
     */
    private String detailAfter;

    /**
     * Delta delle modifiche tra l'oggetto nell'aggiornamento vecchio e nuovo.
     */
    private String detailDiff;

    /**
     * Identificativo dell'utente che ha causato l'azione.
     */
    private String userId;
}
