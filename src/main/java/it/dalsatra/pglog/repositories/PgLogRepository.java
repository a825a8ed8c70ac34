package it.dalsatra.pglog.repositories;

import it.dalsatra.pglog.entities.PG_log;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

/**
 * Repository Spring Data JPA per la gestione delle entità {@link PG_log}.
 * <p>
 * Fornisce le operazioni CRUD standard (Create, Read, Update, Delete)
 * senza la necessità di implementare manualmente i metodi, grazie a {@link JpaRepository}.
 * L'uso di {@code @Repository} assicura la gestione delle eccezioni specifiche di
 * Spring Data.
 *
 */
@Repository
public interface PgLogRepository  extends JpaRepository<PG_log, Long>{

    /**
     * Recupera i log generati per una specifica risorsa (resourceType e resourceId)
     * ordinati per data dell'azione in modo discendente.
     * Fondamentale per il calcolo del {@code detailDiff} nell'operazione di UPDATE.
     *
     * @param resourceType Il tipo di risorsa (es. {@code it.acme.model.*}).
     * @param resourceId L'ID della risorsa (es. {@code "123"}).
     * @return Una lista dei log trovati, dal più recente, o una lista vuota se non esistono log.
     */
    @Query("SELECT l FROM PG_log l\n" +
            "WHERE l.resourceType = :resourceType AND l.resourceId = :resourceId\n" +
            "ORDER BY l.actionDate DESC\n")
    List<PG_log> findLatestLogByResourceId(String resourceType, String resourceId);


}
